/*
 * Lets the user pick the weekdays a schedule repeats on and returns that choice to the caller.
 * onCreate splits the incoming comma-separated 0/1 string into seven ItemDays, Sunday first, and
 * the list adapter shows each one with a check image when its value is not "0". Tapping a row
 * flips that day's flag in the shared list and redraws the list. Done rebuilds both the 0/1 string
 * and the short-name list from the adapter and returns them with RESULT_OK, while Back returns
 * RESULT_CANCELED.
 */
package com.zalroria.bluetooth.le.WifiApp.actitvity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalroria.bluetooth.le.R;
import com.zalroria.bluetooth.le.model.ItemDays;

import java.util.ArrayList;

public class ActivityDaysSelectionWifi extends Activity
{
	String RepeatValue="",daysNameForRepeat="";
	
	TextView txt_Done;
	ImageView img_Back;
	ItemAdapter adapter;
	
	/**
	 * Index i in Fulldays and days names the same weekday and matches entry i of the incoming
	 * value string, with Sunday at index 0.
	 */
	String [] Fulldays={"SUNDAY","MONDAY","TUESDAY","WEDNESDAY","THURSDAY","FRIDAY","SATURDAY"};
	String [] days={"SUN","MON","TUE","WED","THU","FRI","SAT"};
	ArrayList<ItemDays>day;
	@Override
    public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activitity_days_selection);
        
 		txt_Done=(TextView)findViewById(R.id.txt_Done);
 		img_Back=(ImageView)findViewById(R.id.img_Back);
       

       	// The caller must supply daysValON with at least seven comma-separated entries, such as
       	// "0,1,0,1,0,0,0" for Monday and Wednesday, because the loop below reads values[0] through
       	// values[6].
       	RepeatValue=getIntent().getStringExtra("daysValON");
       	String[] values=RepeatValue.split(",");
       	
       	System.out.println("===>"+RepeatValue);
       	
        // The Done handler reads adapter only when it is touched, and by then onCreate has
        // assigned adapter below.
        addListenerOnButton();
		   
       	day=new ArrayList<ItemDays>();
       	
        for(int i=0;i<=6;i++)
        {
        	ItemDays SD=new ItemDays();
            SD.setName(days[i]);
            SD.setFullname(Fulldays[i]);
            SD.setValue(values[i]);
            day.add(SD);
        }
        System.out.println("days"+day.size());

      
        ListView list = (ListView) findViewById(R.id.list_days);
        // The adapter holds this same list, so the setValue calls in the click handler show on the
        // next redraw without any copying.
        adapter = new ItemAdapter(this, day);
        list.setAdapter(adapter);
	
        
        // toggle the tapped day between selected ("1") and not selected ("0")
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      	  @Override
      	  public void onItemClick(AdapterView<?> adapter, final View component,
      	      int position, long id) 
      	  {
      		// Any value other than "0" counts as selected and is set back to "0".
      		if(day.get(position).getValue().equals("0"))
      	   {
      		 day.get(position).setValue("1");
      	   }
      	   else
      	   day.get(position).setValue("0");
      	   
      	    ActivityDaysSelectionWifi.this.adapter.notifyDataSetChanged();
      	  }
      	});
        
        daysNameForRepeat=getSelectedDayNames();
    }
	
	
	private class ItemAdapter extends ArrayAdapter<ItemDays> {
		
		private ArrayList<ItemDays> itemDays= new ArrayList<ItemDays>();
		
		public ItemAdapter(Context context, ArrayList<ItemDays> days) 
		{
			super(context, R.layout.items_days_selection, days);
			this.itemDays = days;
		}
		
		
		//Get Selected Day Name
		public String getSelectedDayName()
		{	
			String SelectedDays="";
			for(ItemDays days:itemDays)
			{
				if(days.getValue().equals("1"))
				{
					if(SelectedDays.equals(""))
					{
						SelectedDays+=days.getName();
					}
					else
						SelectedDays+=","+days.getName();
				}
			}
			return SelectedDays;
		}
		
		
		//Get Selected Day value 0/1
		public String getValue()
		{	
			String SelectedDaysVal="";
			for(ItemDays days:itemDays)
			{
				if(SelectedDaysVal.equals(""))
				{
					SelectedDaysVal+=days.getValue();
				}
				else
					SelectedDaysVal+=","+days.getValue();
			}
			return SelectedDaysVal;
		}
		
		
		@Override
		public int getCount() {
			return itemDays.size();
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// Rows are recycled, so visibility is set in both branches to clear whatever the row
			// showed for its previous day.
			if(view==null)
			{
				view = getLayoutInflater().inflate(R.layout.items_days_selection, parent, false);
			}
			TextView txtDaysName=(TextView)view.findViewById(R.id.txtDaysName);
			ImageView img_selected=(ImageView)view.findViewById(R.id.img_selected);
			
			txtDaysName.setText(itemDays.get(position).getFullname());
			if(itemDays.get(position).getValue().equals("0"))
				img_selected.setVisibility(View.GONE);
			else
				img_selected.setVisibility(View.VISIBLE);
			
			return view;
			
		}
	}

	
	/**
	 * Builds the same joined short names as the adapter's getSelectedDayName, but reads the
	 * activity's own list.
	 */
	public String getSelectedDayNames() 
	{
		String SelectedDays="";

	
		for(ItemDays days:day)
		{
			if(days.getValue().equals("1"))
			{
				if(SelectedDays.equals(""))
				{
					SelectedDays+=days.getName();
				}
				else
					SelectedDays+=","+days.getName();
			}
		}
       
	   return SelectedDays;
	}
	
	
	public void addListenerOnButton() 
	{

		txt_Done.setOnTouchListener(new View.OnTouchListener(){
	   		  @Override
	   		  public boolean onTouch(View v, MotionEvent event) 
	   		  {
	   			
	   			daysNameForRepeat="";
	   			// Both results are read from the adapter at the moment Done is touched, so they
	   			// include every toggle made so far.
	   			daysNameForRepeat=adapter.getSelectedDayName();
	   			RepeatValue=adapter.getValue();

	   			Intent returnIntent = new Intent();
	            returnIntent.putExtra("RepeatValue",RepeatValue);
	            returnIntent.putExtra("daysNameForRepeat",daysNameForRepeat);
	   			setResult(Activity.RESULT_OK,returnIntent);
	   	        finish();
		
	   			return false;
	   		  }
	   		});
			
		
		  img_Back.setOnTouchListener(new View.OnTouchListener(){
	   		  @Override
	   		  public boolean onTouch(View v, MotionEvent event) 
	   		  {
    
	   			onBackPressed();
		
	   			return false;
	   		  }
	   		});
	}
	
	@Override
	public void onBackPressed() 
	{
	    super.onBackPressed();
	    // The caller in ActivityOneTimeWifi updates its repeat values only on RESULT_OK, so a
	    // cancel keeps its earlier selection.
	    setResult(Activity.RESULT_CANCELED, new Intent());
	 	finish();

	}
	 

}
