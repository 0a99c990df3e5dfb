/*
 * Schedules a one-time switch action: the user picks a time and optional repeat days, and Done
 * sends a +SB:4003 command through the shared CommonWifi instance. The command carries the switch
 * number, the next date the chosen time falls on (today if it is later than now, otherwise
 * tomorrow), the HH:mm time, 1 or 0 for the ON or OFF tab, and the seven repeat flags. While it
 * waits, a progress dialog shows and a 7-second CountDownTimer runs. A reply passed to displayData
 * stops both, and a 4003 reply finishes with RESULT_OK, whereas timer expiry calls ResetDevice and
 * closes the dialog. Repeat days come from ActivityDaysSelectionWifi through request code 2.
 */
package com.zalroria.bluetooth.le.WifiApp.actitvity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.zalroria.bluetooth.le.R;
import com.zalroria.bluetooth.le.WifiApp.utill.CommonWifi;
import com.zalroria.bluetooth.le.WifiApp.utill.SingletonWifi;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ActivityOneTimeWifi extends Activity 
{
    TextView txt_Value,txt_Done;
    ImageView img_Back;
    private TimePicker timePicker1;
    private int hour;
    private int minute;
    
	String WhichTab;
	String daysNameForRepeat="",RepeatValue="",
				SwitchNum="0",SetTime="01:01",sendCommand="";
	ProgressDialog progressDialog;
	
	CommonWifi CMW;
	CountDownTimer cReset=null;
	/**
	 * Static, so it is shared by every instance of this activity; it is true from when a reset
	 * timer starts until the timer finishes, is cancelled by a reply, or is cancelled in onPause.
	 */
	static boolean isResets=false;
	
	 @Override
	    public void onCreate(Bundle savedInstanceState) 
	 {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.activity_one_time_sch);
	      
	        CMW = SingletonWifi.getInstance();
			CMW.SetConstant(this);

       		txt_Done=(TextView)findViewById(R.id.txt_Done);
       		img_Back=(ImageView)findViewById(R.id.img_Back);
       	    txt_Value=(TextView)findViewById(R.id.txt_Value);
       	    
       	    timePicker1=(TimePicker)findViewById(R.id.timePicker1);
		
	       	// WhichTab and daysNameForRepeat must be present, because equals is called on both; a
	       	// WhichTab of "ON" schedules switching on, and any other value schedules switching
	       	// off.
	       	WhichTab=getIntent().getStringExtra("WhichTab");
	       	daysNameForRepeat=getIntent().getStringExtra("daysNameForRepeat");
	       	RepeatValue=getIntent().getStringExtra("daysValON");
	       	SwitchNum=getIntent().getStringExtra("SwitchNum");
	       	SetTime=getIntent().getStringExtra("Settime");
       	
	       	System.out.println("daysNameForRepeat===>"+daysNameForRepeat+"SetTime===>"+SetTime);
	       	
	       	setCurrentTimeOnView();
	       	addListenerOnButton();

        //setting default repeat name
        if(daysNameForRepeat.equals(""))
        	txt_Value.setText("Never >");
        else
         txt_Value.setText(daysNameForRepeat+" >");
	       	
        //open day selection and get repeat name on click
        txt_Value.setOnClickListener(new View.OnClickListener() 
        {
		
			public void onClick(View arg0) 
			{
	    		Intent intent = new Intent(ActivityOneTimeWifi.this,ActivityDaysSelectionWifi.class);
	    		intent.putExtra("daysValON",RepeatValue);
	            // Request code 2 is the one matched in onActivityResult.
	            startActivityForResult(intent, 2);
			}
		});
    }                                                                                                                                                                                                                          
	  
	    // display current time
		    public void setCurrentTimeOnView() 
		    {
			    final Calendar c = Calendar.getInstance();
			    hour = c.get(Calendar.HOUR_OF_DAY);
			    minute = c.get(Calendar.MINUTE);
			    System.out.println("===>"+hour+":"+minute);
			    timePicker1.setCurrentHour(hour);
			    timePicker1.setCurrentMinute(minute);
		    }
		    
			public void addListenerOnButton() 
			{
	
				txt_Done.setOnTouchListener(new View.OnTouchListener(){

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						System.out.println("isResets====>"+isResets);
						 // The dialog and timer start before the command is sent, so a missing
						 // reply ends in a device reset after 7 s. isResets stops a second touch
						 // from starting another timer while one is already running.
						 openDialog();
						 if(isResets==false)
						 {
							 startTimerReset();
							 isResets=true;
						 }
						 
			       		// Both times are zero-padded HH:mm strings, so they parse with the same
			       		// pattern in checktimings; for example, 9:05 becomes 09:05.
			       		String timeselect=pad(timePicker1.getCurrentHour())+":"+pad(timePicker1.getCurrentMinute());
			       		Calendar c = Calendar.getInstance();
				       	  hour = c.get(Calendar.HOUR_OF_DAY);
			   			  minute = c.get(Calendar.MINUTE);
			   			    
			   		   String   	timeCurrent = ""+pad(hour)+":"+pad(minute);
			    	   // A selected time later than now gives today's date, and an equal or
			    	   // earlier time gives tomorrow's. For example, at 14:30 a selection of 14:30
			    	   // gives tomorrow, because before() is strict.
			    	   String selecteddate=getDate(checktimings(timeCurrent,timeselect));
			    	   
		         	  System.out.println("SwNo===>"+SwitchNum+
		         			  			",Time==>"+timeselect+
		         			  			",date===>"+selecteddate+
		         			  			",Repeat===>"+RepeatValue);
					         	  if(WhichTab.equals("ON"))
					       		   {
					         		  // RepeatValue already contains commas, so the command ends
					         		  // with seven separate flag fields, for example
					         		  // +SB:4003,2,<dd-MM-yyyy>,07:30,1,0,1,0,1,0,1,0#.
					         		  sendCommand="+SB:4003,"+SwitchNum+","
					         				  +selecteddate+","+timeselect+",1,"
					         				  +RepeatValue+"#";
					       		   }
					       		   else
					       		   {
					       			  sendCommand="+SB:4003,"+SwitchNum+","
					       				  +selecteddate+","+timeselect+",0,"
					       				  +RepeatValue+"#";
					       		   }
					        CMW.SendData(sendCommand);
						return false;
						
					}
		    		});
				
		         img_Back.setOnTouchListener(new View.OnTouchListener(){

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						onBackPressed();
					 
						return false;
					}
					});
			}

			//get today's date if sameday, otherwise tomorrow's date
			public String getDate(boolean sameday)
			{
				
				SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy");
				 Calendar cal = Calendar.getInstance();
			     Date currentDate = cal.getTime();
			     // Adding one DAY_OF_YEAR rolls over month and year ends, so the last day of
			     // December gives the first of January of the next year.
			     cal.add(Calendar.DAY_OF_YEAR, 1);
			     Date nextDate = cal.getTime();
			   
			     if(sameday)
			    	 return (format.format(currentDate));
			   else
			    	 return (format.format(nextDate));
		    
		  }
			
			//check whether the current time is before the selected time
			private boolean checktimings(String timeCurrent, String timeselect)
			{
				boolean daycheck=false;
				// Both strings parse to the same base day, so before() compares only the time of
				// day. A parse failure returns false, which leads to tomorrow's date.
				SimpleDateFormat format = new SimpleDateFormat("HH:mm");
				java.util.Date date1;
			
				try {
					date1 = format.parse(timeCurrent);
					daycheck = date1.before(format.parse(timeselect));
				} catch (ParseException e) {
					e.printStackTrace(); 
					return false;
				}
			
			if (daycheck){
			     return true;
			     }else{
			     return false;
			     }
			}
			
			/**
			 * Prefixes a zero to values below 10, so 7 becomes 07 while 12 stays 12.
			 */
			private static String pad(int c) {
				if (c >= 10)
				return String.valueOf(c);
				else
				return "0" + String.valueOf(c);
				} 
		
		
		  @Override
				public void onBackPressed() {
			       super.onBackPressed();
			       
			       setResult(Activity.RESULT_CANCELED, new Intent());
			     finish();
				}
				    
		  @Override
					public void onActivityResult(int requestCode, int resultCode,
							  Intent data)
					{
				       
					super.onActivityResult(requestCode, resultCode, data);
					
						// Only RESULT_OK updates the label and the stored strings, so a cancelled
						// day selection leaves the previous repeat values in place.
						if (requestCode == 2) 
						{
						
							if(resultCode==Activity.RESULT_OK)
							{
				            
								String RepeatValuenew=data.getStringExtra("RepeatValue");
								String daysNameForRepeatnew=data.getStringExtra("daysNameForRepeat");
								
								if(daysNameForRepeatnew.equals(""))
						        	txt_Value.setText("Never >");
						        else
						         txt_Value.setText(daysNameForRepeatnew+" >");
								
								daysNameForRepeat=daysNameForRepeatnew;
								RepeatValue=RepeatValuenew;
							}
							if (resultCode == Activity.RESULT_CANCELED) 
							{
								System.out.println("===No Data Return");
							}
						}
			 }
		  
		  
		    public void displayData(String rcv_msg)
		    {
		    	if(rcv_msg!=null)
		    	{
		    		System.out.println("data.length()===>"+rcv_msg.length());
		    		// Any message longer than two characters counts as a reply, so it closes the
		    		// dialog and stops the reset timer before its content is checked.
		    		if(rcv_msg.length()>2) 
		    		{
		    			
		    			CloseDialog();
		    			cancelTimerReset();
		    			isResets=false;
		    					    	   
		    			// The payload lies between the last $ and the last #, so ...$4003,OK#
		    			// gives 4003,OK; with no $ present, lastIndexOf returns -1 and the payload
		    			// starts at index 0.
		    			String value = rcv_msg.substring(rcv_msg.lastIndexOf("$")+1, rcv_msg.lastIndexOf("#"));
		    			System.out.println("===>"+value);
		    		
		    		String[]data= value.split(",");
		    		if(data[0].equals("4003"))
		    		{
		    			setResult(Activity.RESULT_OK, new Intent());
		    			 finish();
		    			 
		    		}
		    		}
		    	}
		    }
		  
		    
			 //start reset timer
		    void startTimerReset()
		    {
		    	// The timer runs 7000 ms with 1 s ticks that only log. Expiry resets the device
		    	// and clears isResets so the next Done can start a new timer.
		    	cReset = new CountDownTimer(7000, 1000) 
				{
				    public void onTick(long millisUntilFinished) 
				    {
				    	System.out.println("isResets====>"+millisUntilFinished);
				    }
		
				    public void onFinish() 
				    {
				    	
				    	CMW.ResetDevice();
				    	CloseDialog();
				    	isResets=false;
				    }
				}; 
				cReset.start();
		    }
		    
		    //cancel reset timer
		    void cancelTimerReset()
		    {
		    	if(cReset!=null)
		    	{
		    		cReset.cancel();
		    	}
		    }
		    
		  //show progress dialog
			public void openDialog()
			{
				// Only one dialog exists at a time, and a call while one is already held does
				// nothing. CloseDialog clears the field only when the dialog was showing.
				if(progressDialog==null)
				{
	  	
				  progressDialog = new ProgressDialog(this);
				  progressDialog.setMessage("Please wait...");
				  progressDialog.setCancelable(false);
				  progressDialog.show();
				}
			}
    
    
			public void CloseDialog()
			{
				try{
					
					if(progressDialog!=null)
					{
			    		if((progressDialog.isShowing()))
			    		{
			    			progressDialog.dismiss();
			    			progressDialog=null;
			    		}
					}
		    	
				}
				catch(Exception ex)
				{
		    		ex.printStackTrace();
				}
			}


		@Override
		protected void onPause() {
			super.onPause();
			// Leaving the screen stops a pending reset and clears isResets; onResume starts the
			// wait again while the dialog still shows.
			cancelTimerReset();
			isResets=false;
		}

		@Override
		protected void onResume() {
			super.onResume();
			if(progressDialog!=null)
			{
				startTimerReset();
				isResets=true;
			}
		}
	 }
