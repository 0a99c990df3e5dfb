/*
 * Shows and edits the ON and OFF schedules of one switch picked from a spinner, talking to the
 * device only through the host activity's SendMessage with commands shaped "+SB:<code>,...#".
 * Choosing a switch sends a 4005 request; the reply string passed to displayData is cut by
 * getSubString, split on commas and handed to SetData4005, which fills both rows and stores the
 * day flags, day names and active flags for each. Tapping an inactive toggle or an active row
 * opens ActivityOneTimeWifi with request code 1, and an OK result sends 4005 again to refresh.
 * Tapping an active toggle sends 4007 to turn that schedule off. Each time the page becomes
 * visible the switch list is reloaded and, until a 4010 reply is recorded, the phone clock is sent
 * once.
 */
package com.zalroria.bluetooth.le.WifiApp.fragments;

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
import com.zalroria.bluetooth.le.Databases.DatabaseQueries;
import com.zalroria.bluetooth.le.R;
import com.zalroria.bluetooth.le.WifiApp.actitvity.ActivityOneTimeWifi;
import com.zalroria.bluetooth.le.WifiApp.actitvity.MainFragmentActivityWifi;
import com.zalroria.bluetooth.le.adapters.SpinnerAdapterForSwich;
import com.zalroria.bluetooth.le.model.ItemDays;
import com.zalroria.bluetooth.le.model.ItemInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class FragSwitchSchduleWifi extends Fragment {

    View rootView;
    /**
     * The "Show" views hold the "Repeat : ..." text and the other two hold the time; txt_OnTime
     * and txt_OffTime are also passed to the editor as "Settime".
     */
    TextView txt_ShowOnTime, txt_ShowOFFTime,txt_OnTime, txt_OffTime;
    ArrayList<ItemDays> day;
    /**
     * Sunday-first order, matching the order of day flags in a 4005 reply and in daysValON and
     * daysValOFF.
     */
    String[] days = new String[]{"SUN", "MON", "TUE", "WED", "THU", "FRI", "SAT"};
    /**
     * Seven comma-separated flags, Sunday first, where "1" marks a selected day; reset to all
     * zeros when the device reports the time "00-00".
     */
    String daysValON = "0,0,0,0,0,0,0";
    String daysValOFF = "0,0,0,0,0,0,0";
    /**
     * Comma-joined day names built by getSelectedDayNames, for example "MON,WED"; empty when no
     * day is set.
     */
    String daysNameForRepeatOn = "";
    String daysNameForRepeatOff = "";
    Spinner sp_Swicthes;
    DatabaseQueries Dq;
    SharedPrefConstant Shf;
    /**
     * Stays "0" until the spinner reports an item whose switch number is not null; every 4005 and
     * 4007 command uses it.
     */
    String SwitchNum = "0";
    private ArrayList<ItemInfo> mItemInfoDetails;
    ImageView img_Off, img_On;
    /**
     * ActiveSchdule belongs to the OFF row and ActiveSchduleOn to the ON row; they decide whether
     * a toggle tap opens the editor or disables the schedule.
     */
    boolean ActiveSchdule = false, ActiveSchduleOn = false;
    LinearLayout lin_OnTimes, lin_OffTimes;

    public static FragSwitchSchduleWifi newInstance() {
        return new FragSwitchSchduleWifi();
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_schedule, container, false);
        // Dq, Shf and sp_Swicthes are set only here, and setMenuVisibility uses them, so that
        // method needs this one to have run first.
        Dq = new DatabaseQueries(getActivity());
        Shf = new SharedPrefConstant(getActivity());
        txt_ShowOnTime = (TextView) rootView.findViewById(R.id.txt_ShowOnTime);
        txt_ShowOFFTime = (TextView) rootView.findViewById(R.id.txt_ShowOFFTime);
        txt_OnTime = (TextView) rootView.findViewById(R.id.txt_OnTime);
        txt_OffTime = (TextView) rootView.findViewById(R.id.txt_OffTime);
        img_Off = (ImageView) rootView.findViewById(R.id.img_Off);
        img_On = (ImageView) rootView.findViewById(R.id.img_On);
        lin_OnTimes = (LinearLayout) rootView.findViewById(R.id.lin_OnTimes);
        lin_OffTimes = (LinearLayout) rootView.findViewById(R.id.lin_OffTimes);
        lin_OffTimes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The OFF row only opens the editor while its schedule is active; while it is
                // inactive the editor is reached through the img_Off toggle instead.
                if (ActiveSchdule) {
                    Intent i = new Intent(getActivity(), ActivityOneTimeWifi.class);
                    i.putExtra("WhichTab", "OFF");
                    // The editor reads the day flags under "daysValON", so the OFF days go there.
                    i.putExtra("daysValON", daysValOFF);
                    i.putExtra("daysNameForRepeat", daysNameForRepeatOff);
                    i.putExtra("SwitchNum", SwitchNum);
                    i.putExtra("Settime", txt_OffTime.getText().toString());
                    // Started on the host activity with request code 1, the same code
                    // onActivityResult checks.
                    getActivity().startActivityForResult(i, 1);
                }
            }
        });
        lin_OnTimes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ActiveSchduleOn) {
                    Intent i = new Intent(getActivity(), ActivityOneTimeWifi.class);
                    i.putExtra("WhichTab", "ON");
                    i.putExtra("daysValON", daysValON);
                    i.putExtra("daysNameForRepeat", daysNameForRepeatOn);
                    i.putExtra("SwitchNum", SwitchNum);
                    i.putExtra("Settime", txt_OnTime.getText().toString());
                    getActivity().startActivityForResult(i, 1);
                }
            }
        });
        sp_Swicthes = (Spinner) rootView.findViewById(R.id.sp_Swicthes);

        // Shared scratch list of seven days, all "0" at first; SetData4005 overwrites it for the
        // ON days and then again for the OFF days.
        day = new ArrayList<>();

        for (int i = 0; i <= 6; i++) {
            ItemDays d = new ItemDays();
            d.setName(days[i]);
            d.setValue("0");
            day.add(d);
        }

        img_On.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // An inactive ON schedule opens the editor to set one; an active one is marked
                // inactive here first and then reported to the device.
                if (!ActiveSchduleOn) {
                    Intent i = new Intent(getActivity(), ActivityOneTimeWifi.class);
                    i.putExtra("WhichTab", "ON");
                    i.putExtra("daysValON", daysValON);
                    i.putExtra("daysNameForRepeat", daysNameForRepeatOn);
                    i.putExtra("SwitchNum", SwitchNum);
                    i.putExtra("Settime", txt_OnTime.getText().toString());
                    getActivity().startActivityForResult(i, 1);
                } else {
                    ActiveSchduleOn = false;
                    img_On.setImageDrawable(getResources().getDrawable(R.drawable.switch_off));
                    ((MainFragmentActivityWifi) getActivity()).SendMessage("+SB:4007," + SwitchNum + "," + 1 + "#");
                }
            }
        });

        img_Off.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same choice as the ON toggle, but for the OFF schedule.
                if (!ActiveSchdule) {
                    Intent i = new Intent(getActivity(), ActivityOneTimeWifi.class);
                    i.putExtra("WhichTab", "OFF");
                    i.putExtra("daysValON", daysValOFF);
                    i.putExtra("daysNameForRepeat", daysNameForRepeatOff);
                    i.putExtra("SwitchNum", SwitchNum);
                    i.putExtra("Settime", txt_OffTime.getText().toString());
                    getActivity().startActivityForResult(i, 1);
                } else {
                    ActiveSchdule = false;
                    img_Off.setImageDrawable(getResources().getDrawable(R.drawable.switch_off));
                    ((MainFragmentActivityWifi) getActivity()).SendMessage("+SB:4007," + SwitchNum + "," + 0 + "#");
                }
            }
        });
        return rootView;
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        // Runs each time the page becomes visible, so the spinner is rebuilt from the database
        // rows stored under the saved WIFISSID value every time.
        if (menuVisible) {

            mItemInfoDetails = new ArrayList<>();
            mItemInfoDetails.addAll(Dq.getAllSwitchListData("" + Shf.getSharedPrefString("WIFISSID")));
            System.out.println("====>1"+mItemInfoDetails.size());

            SpinnerAdapterForSwich spinnerAdapterForSwich = new SpinnerAdapterForSwich(getActivity(), mItemInfoDetails);
            sp_Swicthes.setAdapter(spinnerAdapterForSwich);

            // A spinner also reports its initial selection, so the first switch's schedule is
            // requested without a tap.
            sp_Swicthes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                    // Position i indexes mItemInfoDetails directly, because the adapter was built
                    // from that same list.
                    ItemInfo currentItem = mItemInfoDetails.get(i);
                    System.out.println("===code==>" + currentItem.getSwtich_num());
                    if (currentItem.getSwtich_num() != null) {
                        SwitchNum = currentItem.getSwtich_num().toString();
                        WriteCommand(SwitchNum);
                    }

                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            // The clock is sent after 500 ms only until a 4010 reply sets SETWIFIDATE; after that
            // it is never sent again. A page that has left its screen by then sends nothing.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(!Shf.getSharedPrefBoolean("SETWIFIDATE") && getActivity() != null) {
                        Date dt = new Date();
                        // Day-month-year and 24-hour time, all with dashes and a comma in between,
                        // as the 4010 message carries them.
                        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy,HH-mm");
                        String death = sdf.format(dt);
                        ((MainFragmentActivityWifi) getActivity()).SendMessage("+SB:4010," + death + "#");
                    }
                }
            }, 500);
        }
    }

    /**
     * Asks the device for the stored schedule of one switch, for example "+SB:4005,2#"; the reply
     * comes back through displayData and fills both rows in SetData4005.
     */
    public void WriteCommand(String WhichSwitch) {
        if (WhichSwitch != null) {
            ((MainFragmentActivityWifi) getActivity()).SendMessage("+SB:4005," + WhichSwitch + "#");
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any editor result other than RESULT_OK leaves the rows as they are; OK re-reads them
        // from the device instead of taking them from the intent.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                WriteCommand(SwitchNum);
            }
        }
    }

    public void displayData(String incommingData) {
        if (incommingData != null) {
            System.out.println("data.length()===>" + incommingData.length());
            // Replies of two characters or fewer are ignored.
            if (incommingData.length() > 2) {

                // A reply is expected to look like "$?<code>,<fields>#"; DataArray[0] is the reply
                // code and the remaining fields depend on it.
                String data2 = getSubString(incommingData, "#", "$");
                System.out.println("===>" + data2);
                // For "$:4005,..." the split gives "4005" at index 0 and the schedule fields after
                // it.
                String[] DataArray = data2.split(",");

                // Only three codes are handled: 4005 fills the rows, 4010 stops the clock from
                // being sent again, and 4001 re-requests the current switch. Any other code is
                // ignored.
                if (DataArray[0].equals("4005")) {
                    SetData4005(DataArray);
                } else if (DataArray[0].equals("4010")) {
                    Shf.SaveSharedPrefBoolean("SETWIFIDATE",true);
                }else if (DataArray[0].equals("4001")) {
                    WriteCommand(SwitchNum);
                }
            }
        }
    }

    /**
     * Joins the names of the days whose value is exactly "1", in Sunday-first order; values
     * 0,1,0,1,0,0,0 give "MON,WED" and all zeros give "".
     */
    public String getSelectedDayNames() {
        String daysForRepeat = "";
        for (ItemDays item : day) {
            if (item.getValue().equals("1")) {
                if (daysForRepeat.equals("")) {
                    daysForRepeat = daysForRepeat + item.getName();
                } else {
                    daysForRepeat = daysForRepeat + "," + item.getName();
                }
            }
        }


        return daysForRepeat;
    }

    /**
     * Fills both schedule rows from a 4005 reply. The indices it reads are DataArray[4] ON time and
     * DataArray[6] OFF time ("HH-mm", "00-00" meaning unset), DataArray[7] and DataArray[8] ON/OFF
     * active flags, DataArray[9..15] ON day flags and DataArray[16..22] OFF day flags, Sunday
     * first. A reply with fewer than 23 fields throws ArrayIndexOutOfBoundsException, except that
     * an unset time skips its flag and day fields.
     */
    public void SetData4005(String[] DataArray) {

        // An unset ON time is shown as the raw text "00-00" and not formatted, and its flag and
        // day fields are not read.
        if (DataArray[4].equals("00-00")) {
            txt_OnTime.setText("" + DataArray[4]);
            txt_ShowOnTime.setText("Repeat : None");
            ActiveSchduleOn = false;
            img_On.setImageDrawable(getResources().getDrawable(R.drawable.switch_off));
            daysValON = "0,0,0,0,0,0,0";
            daysNameForRepeatOn = "";


        } else {
            // Both branches load the days and time the same way; only ActiveSchduleOn and the
            // toggle image differ.
            if (DataArray[7].equals("1")) {

                // Day flags 1,0,0,0,0,0,1 in DataArray[9..15] give daysValON "1,0,0,0,0,0,1" and
                // the names "SUN,SAT".
                day.get(0).setValue(DataArray[9]);
                day.get(1).setValue(DataArray[10]);
                day.get(2).setValue(DataArray[11]);
                day.get(3).setValue(DataArray[12]);
                day.get(4).setValue(DataArray[13]);
                day.get(5).setValue(DataArray[14]);
                day.get(6).setValue(DataArray[15]);
                // Must follow the seven setValue calls, since it reads the shared day list.
                daysNameForRepeatOn = getSelectedDayNames();

                daysValON = DataArray[9] + "," + DataArray[10] + "," + DataArray[11] + "," + DataArray[12] + "," + DataArray[13] + "," + DataArray[14] + "," + DataArray[15];

                ActiveSchduleOn = true;

                img_On.setImageDrawable(getResources().getDrawable(R.drawable.switch_on));

                // For "14-30" this shows "02:30 PM"; if parsing fails the method returns null and
                // the text becomes "null".
                txt_OnTime.setText("" + parseDateToTimeAmPM(DataArray[4]));
                txt_ShowOnTime.setText("Repeat : " + (daysNameForRepeatOn.equals("") ? "None" : daysNameForRepeatOn));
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
                txt_ShowOnTime.setText("Repeat : " + (daysNameForRepeatOn.equals("") ? "None" : daysNameForRepeatOn));

            }
        }

        // A "00-00" time reads as an unset schedule: inactive, toggle off, no days.
        if (DataArray[6].equals("00-00")) {
            txt_OffTime.setText("" + DataArray[6]);
            txt_ShowOFFTime.setText("Repeat : None");
            ActiveSchdule = false;
            img_Off.setImageDrawable(getResources().getDrawable(R.drawable.switch_off));
            daysValOFF = "0,0,0,0,0,0,0";
            daysNameForRepeatOff = "";

        } else {
            if (DataArray[8].equals("1")) {

                // Overwrites the ON values in the shared day list; the ON names and flags were
                // already copied out, so they are not affected.
                day.get(0).setValue(DataArray[16]);
                day.get(1).setValue(DataArray[17]);
                day.get(2).setValue(DataArray[18]);
                day.get(3).setValue(DataArray[19]);
                day.get(4).setValue(DataArray[20]);
                day.get(5).setValue(DataArray[21]);
                day.get(6).setValue(DataArray[22]);
                // Read right after the OFF days are loaded, so it lists the OFF days only.
                daysNameForRepeatOff = getSelectedDayNames();

                daysValOFF = DataArray[16] + "," + DataArray[17] + "," + DataArray[18] + "," + DataArray[19] + "," + DataArray[20] + "," + DataArray[21] + "," + DataArray[22];

                ActiveSchdule = true;

                img_Off.setImageDrawable(getResources().getDrawable(R.drawable.switch_on));

                txt_OffTime.setText("" + parseDateToTimeAmPM(DataArray[6]));
                txt_ShowOFFTime.setText("Repeat : " + (daysNameForRepeatOff.equals("") ? "None" : daysNameForRepeatOff));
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
                // Same formatting as the ON time, from DataArray[6].
                txt_OffTime.setText("" + parseDateToTimeAmPM(DataArray[6]));
                txt_ShowOFFTime.setText("Repeat : " + (daysNameForRepeatOff.equals("") ? "None" : daysNameForRepeatOff));

            }
        }
    }


    /**
     * Returns the text between startDelimtier and endDelimiter, skipping the two characters that
     * start at startDelimtier, e.g. "$:4005,1#" gives "4005,1". The first argument marks the end
     * and the second the start. If either delimiter is absent, or the end comes before start + 2,
     * substring throws StringIndexOutOfBoundsException.
     */
    public static String getSubString(String input, String endDelimiter, String startDelimtier) {
        // Both indexOf calls find the first match, so a later "#" or "$" in the reply is not
        // considered.
        int index1 = input.indexOf(endDelimiter);
        int index2 = input.indexOf(startDelimtier);
        int charToSkip = 2;

        // For "$:4005,1#": index2 is 0, so the start is 2; index1 is 8, giving substring(2, 8) =
        // "4005,1".
        String sub = input.substring(index2 + charToSkip, index1);

        Log.d("message", "" + sub);

        return sub;
    }

    /**
     * Turns a device time "HH-mm" into a 12-hour time with an AM/PM marker, using the default
     * locale; for example "09-05" gives "09:05 AM".
     */
    public String parseDateToTimeAmPM(String time) {
        String inputPattern = "HH-mm";
        String outputPattern = "hh:mm a";
        SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
        SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern);

        String str = null;

        try {
            Date date = inputFormat.parse(time);
            str = outputFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Null when the input cannot be parsed as "HH-mm"; the stack trace is printed and no
        // exception reaches the caller.
        return str;
    }


}
