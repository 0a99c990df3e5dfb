/*
 * Shows and edits the ON and OFF schedules of one switch picked from a spinner, talking to the
 * device through the shared CommonFunction's write_hm10_chara. Each time the fragment becomes
 * visible, setMenuVisibility reloads the switch list for the stored MAC address, and picking a
 * switch stores its number in SwitchNum and writes the 4005 command for it. Frames handed to
 * displayData are cut out and split on commas, and a reply whose first field is 4005 goes to
 * SetData4005, which fills the time, repeat-day and toggle views and sets the flags and day
 * strings the click handlers read. The toggle images either open ActivityOneTime to edit a
 * schedule or, when it is active, switch it off with a 4007 command, and an OK result from the
 * editor resends 4005.
 */
package com.zalroria.bluetooth.le.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalroria.bluetooth.le.Common.SharedPrefConstant;
import com.zalroria.bluetooth.le.CommonFunction;
import com.zalroria.bluetooth.le.Databases.DatabaseQueries;
import com.zalroria.bluetooth.le.R;
import com.zalroria.bluetooth.le.Singleton;
import com.zalroria.bluetooth.le.activites.ActivityOneTime;
import com.zalroria.bluetooth.le.adapters.SpinnerAdapterForSwich;
import com.zalroria.bluetooth.le.model.ItemDays;
import com.zalroria.bluetooth.le.model.ItemInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class FragSwitchSchdule extends Fragment {
    View rootView;
    DatabaseQueries Dq;
    SharedPrefConstant Shf;
    CommonFunction CMF;
    Spinner sp_Swicthes;
    ImageView img_On, img_Off;
    TextView txt_ShowOnTime, txt_ShowOFFTime, txt_OnTime, txt_OffTime;
    LinearLayout lin_OnTimes, lin_OffTimes;
    /**
     * Seven ItemDays from SUN to SAT, shared as scratch by the ON and OFF halves of SetData4005
     * only to build day-name lists, so after a full parse it holds the OFF flags.
     */
    ArrayList<ItemDays> day;
    /**
     * Seven comma-separated 0/1 flags, Sunday first, passed to the editor; all zeros means no
     * repeat day.
     */
    String daysValON = "0,0,0,0,0,0,0";
    String daysValOFF = "0,0,0,0,0,0,0";
    /**
     * Comma list of day names such as "MON,WED", empty when no day is set; passed to the editor as
     * daysNameForRepeat.
     */
    String daysNameForRepeatOn = "";
    String daysNameForRepeatOff = "";
    /**
     * Stays "0" until a spinner item with a non-null switch number is chosen; every command built
     * here embeds it.
     */
    String SwitchNum = "0";
    /**
     * Governs the OFF schedule (img_Off, lin_OffTimes), while ActiveSchduleOn governs the ON
     * schedule; both are set only from device replies or by a toggle tap.
     */
    boolean ActiveSchdule = false;
    boolean ActiveSchduleOn = false;
 private ArrayList<ItemInfo> mItemInfoDetails;
    /**
     * Index order matches the day fields of a 4005 reply, so days[i] names DataArray[9 + i] for ON
     * and DataArray[16 + i] for OFF.
     */
    String[] days = new String[]{"SUN", "MON", "TUE", "WED", "THU", "FRI", "SAT"};

    public static FragSwitchSchdule newInstance() {
        return new FragSwitchSchdule();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_schedule, container, false);
        Dq = new DatabaseQueries(getActivity());
        Shf = new SharedPrefConstant(getActivity());
        // CMF is a shared instance bound to this activity by SetConstant before any command can be
        // written.
        CMF = Singleton.getInstance();
        CMF.SetConstant(getActivity());
        txt_ShowOnTime = (TextView) rootView.findViewById(R.id.txt_ShowOnTime);
        txt_ShowOFFTime = (TextView) rootView.findViewById(R.id.txt_ShowOFFTime);
        txt_OnTime = (TextView) rootView.findViewById(R.id.txt_OnTime);
        txt_OffTime = (TextView) rootView.findViewById(R.id.txt_OffTime);
        img_Off = (ImageView) rootView.findViewById(R.id.img_Off);
        img_On = (ImageView) rootView.findViewById(R.id.img_On);
        lin_OnTimes = (LinearLayout) rootView.findViewById(R.id.lin_OnTimes);
        lin_OffTimes = (LinearLayout) rootView.findViewById(R.id.lin_OffTimes);

        // A row tap opens the editor only when its schedule is active; while inactive the tap does
        // nothing and the toggle image opens the editor instead.
        lin_OffTimes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ActiveSchdule) {
                    Intent mIntent = new Intent(getActivity(), ActivityOneTime.class);
                    mIntent.putExtra("WhichTab", "OFF");
                    // The editor reads the day flags under "daysValON", so the OFF days go there.
                    mIntent.putExtra("daysValON", daysValOFF);
                    mIntent.putExtra("daysNameForRepeat", daysNameForRepeatOff);
                    mIntent.putExtra("SwitchNum", SwitchNum);
                    // Started from the activity with request code 1, the same code
                    // onActivityResult checks.
                    getActivity().startActivityForResult(mIntent, 1);
                }
            }
        });
        lin_OnTimes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ActiveSchduleOn) {
                    Intent mIntent = new Intent(getActivity(), ActivityOneTime.class);
                    mIntent.putExtra("WhichTab", "ON");
                    mIntent.putExtra("daysValON", daysValON);
                    mIntent.putExtra("daysNameForRepeat", daysNameForRepeatOn);
                    mIntent.putExtra("SwitchNum", SwitchNum);
                    getActivity().startActivityForResult(mIntent, 1);
                }
            }
        });
        sp_Swicthes = (Spinner) rootView.findViewById(R.id.sp_Swicthes);
        // Builds the seven days with value "0" in the order of the days array, so later
        // index-based updates line up with SUN..SAT.
        day = new ArrayList<ItemDays>();
        for (int i = 0; i <= 6; i++) {
            ItemDays item = new ItemDays();
            item.setName(days[i]);
            item.setValue("0");
            day.add(item);
        }
        // When the ON schedule is off, a tap opens the editor with the current ON values; when it
        // is on, the tap turns it off at once.
        img_On.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ActiveSchduleOn) {

                    Intent mIntent = new Intent(getActivity(), ActivityOneTime.class);
                    mIntent.putExtra("WhichTab", "ON");
                    mIntent.putExtra("daysValON", daysValON);
                    mIntent.putExtra("daysNameForRepeat", daysNameForRepeatOn);
                    mIntent.putExtra("SwitchNum", SwitchNum);
                    getActivity().startActivityForResult(mIntent, 1);
                } else {
                    // The flag and drawable flip locally without waiting for any device answer.
                    ActiveSchduleOn = false;
                    img_On.setImageDrawable(getResources().getDrawable(R.drawable.switch_off));
                    // With SwitchNum "3" this writes "+SB:4007,3,1#"; the OFF toggle writes the
                    // same command ending in 0 instead of 1.
                    CMF.write_hm10_chara("+SB:4007," + SwitchNum + "," + 1 + "#");
                }
            }
        });
        img_Off.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ActiveSchdule) {

                    Intent mIntent = new Intent(getActivity(), ActivityOneTime.class);
                    mIntent.putExtra("WhichTab", "OFF");
                    mIntent.putExtra("daysValON", daysValOFF);
                    mIntent.putExtra("daysNameForRepeat", daysNameForRepeatOff);
                    mIntent.putExtra("SwitchNum", SwitchNum);
                    getActivity().startActivityForResult(mIntent, 1);
                } else {
                    ActiveSchdule = false;
                    img_Off.setImageDrawable(getResources().getDrawable(R.drawable.switch_off));
                    // Same command as the ON toggle with a trailing 0, so only the last field
                    // tells the two schedules apart.
                    CMF.write_hm10_chara("+SB:4007," + SwitchNum + "," + 0 + "#");
                }
            }
        });
        return rootView;
    }

    /**
     * The body runs on every call with menuVisible true, so the switch list, adapter and listener
     * are rebuilt each time the fragment is shown.
     */
    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        if (menuVisible) {

            mItemInfoDetails = new ArrayList<ItemInfo>();
            // Rows are filtered by the MAC address saved in shared preferences under "MACADDRESS".
            mItemInfoDetails.addAll(Dq.getAllSwitchListData(Shf.getSharedPrefString("MACADDRESS")));
            System.out.println("====>1" + mItemInfoDetails.size());
            SpinnerAdapterForSwich mAdapt = new SpinnerAdapterForSwich(getActivity(), mItemInfoDetails);
            sp_Swicthes.setAdapter(mAdapt);
            sp_Swicthes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, final long id) {

                    // position indexes mItemInfoDetails directly because the adapter was built
                    // from this same list.
                    ItemInfo mInfo = mItemInfoDetails.get(position);
                    System.out.println("===code==>" + mInfo.getSwtich_num());
                    // A row without a switch number leaves SwitchNum unchanged and sends nothing.
                    if (mInfo.getSwtich_num() != null) {
                        SwitchNum = mInfo.getSwtich_num().toString();


                          // Setting a new adapter also fires a selection, so each showing writes
                          // 4005 for the first switch without a tap.
                          WriteCommand(SwitchNum);

                    }

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });


            // Waits one second after the fragment is shown before the date check runs on the
            // thread that created the Handler.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // send the current date and time to the device once when flagged
                    if(Shf.getSharedPrefBoolean("SETBLEDATE")){
                        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy,HH-mm");
                        String currentDateandTime = sdf.format(new Date());
                        // The pattern puts a comma between date and time and dashes inside each,
                        // so the frame is "+SB:4010,dd-MM-yyyy,HH-mm#".
                        CMF.write_hm10_chara("+SB:4010," + currentDateandTime + "#");
                    }
                    // Cleared whether or not it was set, so the date goes out at most once each
                    // time the preference is set to true.
                    Shf.SaveSharedPrefBoolean("SETBLEDATE", false);
                }
            }, 1000);




        }
    }

    /**
     * With Swicthcode "2" this writes "+SB:4005,2#"; a 4005 reply to it is what fills the schedule
     * views.
     */
    public void WriteCommand(String Swicthcode) {
        CMF.write_hm10_chara("+SB:4005," + Swicthcode + "#");
    }

    /**
     * Both outcomes rebind the shared instance to this activity; only RESULT_OK also resends 4005
     * for the current switch.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // Request code 1 matches the startActivityForResult calls above.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                CMF = Singleton.getInstance();
                CMF.SetConstant(getActivity());
                WriteCommand(SwitchNum);


            }
            if (resultCode == Activity.RESULT_CANCELED) {
                CMF = Singleton.getInstance();
                CMF.SetConstant(getActivity());
            }
        }
    }

    /**
     * null input and frames of two characters or fewer are ignored, and first fields other than
     * 4005 and 4001 do nothing.
     */
    public void displayData(String data) {
        if (data != null) {
            System.out.println("data.length()===>" + data.length());
            if (data.length() > 2) {
                // Takes the text between "$" and "#", so "$\n4005,..." followed by "#" yields
                // "4005,..." for splitting.
                String data2 = getSubString(data, "#", "$");
                System.out.println("===>" + data2);
                String DataArray[] = data2.split(",");
                if (DataArray[0].equals("4005")) {
                    SetData4005(DataArray);
                } else if (DataArray[0].equals("4010")) {
                    // no action for 4010
                } else if (DataArray[0].equals("4001")) {
                    // A 4001 frame triggers a resend of 4005 for the current switch.
                    WriteCommand(SwitchNum);


                }


            }

        }


    }

    /**
     * Joins names whose value is "1" with commas: values 0,1,0,1,0,0,0 give "MON,WED", and all
     * zeros give "".
     */
    public String getSelectedDayNames() {
        String selectedDays = "";
        for (ItemDays mDay : day) {
            if (mDay.getValue().equals("1")) {
                if (selectedDays.equals("")) {
                    selectedDays = selectedDays + mDay.getName();
                } else {
                    selectedDays = selectedDays + "," + mDay.getName();
                }
            }
        }
        return selectedDays;
    }

    // DataArray[4]/DataArray[6]: on/off time, DataArray[7]/DataArray[8]: on/off active flag,
    // DataArray[9..15]/DataArray[16..22]: on/off repeat days
    public void SetData4005(String[] DataArray) {
        // "00-00" is shown raw and reads as an unset schedule: inactive, toggle off, no days.
        if (DataArray[4].equals("00-00")) {
            txt_OnTime.setText("" + DataArray[4]);
            txt_ShowOnTime.setText("Repeat : None");
            ActiveSchduleOn = false;
            img_On.setImageDrawable(getResources().getDrawable(R.drawable.switch_off));
            daysValON = "0,0,0,0,0,0,0";
            daysNameForRepeatOn = "";
        } else {
            // Both branches load the same days and texts; the active flag "1" decides only
            // ActiveSchduleOn and the toggle drawable.
            if (DataArray[7].equals("1")) {
                // Fills the shared day list with the ON day fields so getSelectedDayNames can name
                // them.
                day.get(0).setValue(DataArray[9]);
                day.get(1).setValue(DataArray[10]);
                day.get(2).setValue(DataArray[11]);
                day.get(3).setValue(DataArray[12]);
                day.get(4).setValue(DataArray[13]);
                day.get(5).setValue(DataArray[14]);
                day.get(6).setValue(DataArray[15]);

                daysNameForRepeatOn = getSelectedDayNames();
                // Rebuilt from the raw fields, so fields 0,1,0,0,0,0,1 give "0,1,0,0,0,0,1" and
                // the names "MON,SAT".
                daysValON = DataArray[9] + "," + DataArray[10] + "," + DataArray[11] + "," + DataArray[12] + "," + DataArray[13] + "," + DataArray[14] + "," + DataArray[15];
                ActiveSchduleOn = true;
                img_On.setImageDrawable(getResources().getDrawable(R.drawable.switch_on));
                // Converts the device's 24-hour "HH-mm" time, so "14-30" shows as "02:30 PM".
                txt_OnTime.setText("" + parseDateToTimeAmPM(DataArray[4]));
                txt_ShowOnTime.setText("Repeat : " + ((daysNameForRepeatOn.equals("")) ? "None" : daysNameForRepeatOn));
            } else {
                day.get(0).setValue(DataArray[9]);
                day.get(1).setValue(DataArray[10]);
                day.get(2).setValue(DataArray[11]);
                day.get(3).setValue(DataArray[12]);
                day.get(4).setValue(DataArray[13]);
                day.get(5).setValue(DataArray[14]);
                day.get(6).setValue(DataArray[15]);

                daysNameForRepeatOn = getSelectedDayNames();
                daysValON = DataArray[9] + "," + DataArray[10] + "," + DataArray[11] + "," + DataArray[12] + "," + DataArray[13] + "," + DataArray[14] + "," + DataArray[15];
                ActiveSchduleOn = false;
                img_On.setImageDrawable(getResources().getDrawable(R.drawable.switch_off));
                txt_OnTime.setText("" + parseDateToTimeAmPM(DataArray[4]));
                txt_ShowOnTime.setText("Repeat : " + ((daysNameForRepeatOn.equals("")) ? "None" : daysNameForRepeatOn));

            }
        }
        // The OFF half mirrors the ON half using time field 6, active flag field 8 and day fields
        // 16 to 22.
        if (DataArray[6].equals("00-00")) {
            txt_OffTime.setText("" + DataArray[6]);
            txt_ShowOFFTime.setText("Repeat : None");
            ActiveSchdule = false;
            img_Off.setImageDrawable(getResources().getDrawable(R.drawable.switch_off));
            daysValOFF = "0,0,0,0,0,0,0";
            daysNameForRepeatOff = "";
        } else {
            if (DataArray[8].equals("1")) {
                // Overwrites the ON days left in the shared list, which is why the ON names were
                // taken before this point.
                day.get(0).setValue(DataArray[16]);
                day.get(1).setValue(DataArray[17]);
                day.get(2).setValue(DataArray[18]);
                day.get(3).setValue(DataArray[19]);
                day.get(4).setValue(DataArray[20]);
                day.get(5).setValue(DataArray[21]);
                day.get(6).setValue(DataArray[22]);

                daysNameForRepeatOff = getSelectedDayNames();
                daysValOFF = DataArray[16] + "," + DataArray[17] + "," + DataArray[18] + "," + DataArray[19] + "," + DataArray[20] + "," + DataArray[21] + "," + DataArray[22];
                ActiveSchdule = true;
                img_Off.setImageDrawable(getResources().getDrawable(R.drawable.switch_on));
                txt_OffTime.setText("" + parseDateToTimeAmPM(DataArray[6]));
                txt_ShowOFFTime.setText("Repeat : " + ((daysNameForRepeatOff.equals("")) ? "None" : daysNameForRepeatOff));
            } else {
                day.get(0).setValue(DataArray[16]);
                day.get(1).setValue(DataArray[17]);
                day.get(2).setValue(DataArray[18]);
                day.get(3).setValue(DataArray[19]);
                day.get(4).setValue(DataArray[20]);
                day.get(5).setValue(DataArray[21]);
                day.get(6).setValue(DataArray[22]);

                daysNameForRepeatOff = getSelectedDayNames();
                daysValOFF = DataArray[16] + "," + DataArray[17] + "," + DataArray[18] + "," + DataArray[19] + "," + DataArray[20] + "," + DataArray[21] + "," + DataArray[22];
                ActiveSchdule = false;
                img_Off.setImageDrawable(getResources().getDrawable(R.drawable.switch_off));
                txt_OffTime.setText("" + parseDateToTimeAmPM(DataArray[6]));
                txt_ShowOFFTime.setText("Repeat : " + ((daysNameForRepeatOff.equals("")) ? "None" : daysNameForRepeatOff));
            }
        }
    }

    /**
     * Returns the text between the start marker (plus one more character) and the end marker, so
     * the frame must carry the start marker before the end marker. For "$\n4005,...#" the result
     * is "4005,...". If the end marker comes first or either is missing, substring throws.
     */
    public static String getSubString(String data, String end, String start) {
        // Only the first occurrence of each marker counts, so in a frame with several messages the
        // text ends at the first "#".
        int index_end = data.indexOf(end);
        int index_start = data.indexOf(start);
        // Skips the start marker and the one character after it, so two characters in all.
        index_start += 2;
        Log.d("message", "" + data.substring(index_start, index_end));
        return data.substring(index_start, index_end);
    }
    /**
     * Parses "HH-mm" and formats "hh:mm a", so "07-05" becomes "07:05 AM"; unparseable input
     * prints the stack trace and returns null.
     */
    public String parseDateToTimeAmPM(String time) {
        String inputPattern = "HH-mm";
        String outputPattern = "hh:mm a";
        SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
        SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern);

        Date date = null;
        String str = null;

        try {
            date = inputFormat.parse(time);
            str = outputFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return str;
    }

}
