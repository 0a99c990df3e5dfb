/*
 * Lets the user pick a time of day and a set of repeat days, then sends them as one schedule
 * command through the shared CommonFunction instance. onCreate reads the caller's extras, sets the
 * picker to the current time and wires the listeners. Tapping the repeat value opens
 * ActivityDaysSelection with request code 2, and its result replaces RepeatValue and
 * daysNameForRepeat. On Done, the picked time is compared with the clock to choose today's or
 * tomorrow's date for the command. When a reply whose first field is 4003 reaches displayData, the
 * screen closes with RESULT_OK.
 */
package com.zalroria.bluetooth.le.activites;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.zalroria.bluetooth.le.CommonFunction;
import com.zalroria.bluetooth.le.DeviceScanActivity;
import com.zalroria.bluetooth.le.R;
import com.zalroria.bluetooth.le.Singleton;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ActivityOneTime extends Activity {


    TextView txt_Done, txt_Value;
    ImageView img_Back;
    private TimePicker timePicker1;
    String WhichTab;
    private int hour;
    private int minute;
    String daysNameForRepeat = "";
    String RepeatValue = "";
    String SwitchNum = "0";
    CommonFunction CMF;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_one_time_sch);


        // CMF is one shared instance, so this screen writes through the same object as the rest of
        // the app.
        CMF = Singleton.getInstance();
        CMF.SetConstant(ActivityOneTime.this);


        txt_Done = (TextView) findViewById(R.id.txt_Done);
        img_Back = (ImageView) findViewById(R.id.img_Back);
        txt_Value = (TextView) findViewById(R.id.txt_Value);
        timePicker1 = (TimePicker) findViewById(R.id.timePicker1);
        // The caller must pass WhichTab and daysNameForRepeat, because both are dereferenced with
        // equals below; SwitchNum and daysValON go into the command text unchanged.
        WhichTab = getIntent().getStringExtra("WhichTab");
        daysNameForRepeat = getIntent().getStringExtra("daysNameForRepeat");
        RepeatValue = getIntent().getStringExtra("daysValON");
        SwitchNum = getIntent().getStringExtra("SwitchNum");
        System.out.println("daysNameForRepeat===>" + daysNameForRepeat);
        setCurrentTimeOnView();
        addListenerOnButton();
        // An empty day list is shown as "Never >", and any other list as its names followed by "
        // >".
        if (daysNameForRepeat.equals("")) {
            txt_Value.setText("Never >");
        } else {
            txt_Value.setText(daysNameForRepeat + " >");
        }
        txt_Value.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ActivityOneTime.this, ActivityDaysSelection.class);
                intent.putExtra("daysValON", RepeatValue);
                // Request code 2 is the one onActivityResult matches to read the chosen days back.
                startActivityForResult(intent, 2);
            }
        });

    }

    /**
     * Sets the picker to the current 24-hour time and stores it in hour and minute, which Done
     * later overwrites with a fresh reading.
     */
    public void setCurrentTimeOnView() {

        final Calendar c = Calendar.getInstance();
        hour = c.get(Calendar.HOUR_OF_DAY);
        minute = c.get(Calendar.MINUTE);
        timePicker1.setCurrentHour(hour);
        timePicker1.setCurrentMinute(minute);

    }

    public void addListenerOnButton() {

        txt_Done.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Builds the picked time as zero-padded "HH:mm", for example 9 and 5 give "09:05",
                // so it compares and parses the same way as curTime.
                String pickedTime = "" + pad(timePicker1.getCurrentHour()) + ":"
                        + pad(timePicker1.getCurrentMinute());
                final Calendar c = Calendar.getInstance();
                hour = c.get(Calendar.HOUR_OF_DAY);
                minute = c.get(Calendar.MINUTE);
                String curTime = "" + pad(hour) + ":" + pad(minute);
                // If it is 14:30 now, picking 18:00 gives today's date and picking 09:00 or 14:30
                // gives tomorrow's date.
                String selecteddate = getDate(checktimings(curTime, pickedTime));
                System.out.println("===>" + selecteddate + "," + RepeatValue);
                // The command is
                // "+SB:4003,<SwitchNum>,<dd-MM-yyyy>,<HH:mm>,<flag>,<RepeatValue>#", where the
                // flag is 1 for the ON tab and 0 for any other tab.
                if (WhichTab.equals("ON")) {
                    CMF.write_hm10_chara("+SB:4003," + SwitchNum + "," + selecteddate + "," + pickedTime + "," + "1" + "," + RepeatValue + "#");
                } else {
                    CMF.write_hm10_chara("+SB:4003," + SwitchNum + "," + selecteddate + "," + pickedTime + "," + "0" + "," + RepeatValue + "#");
                }


                // The listener runs for every MotionEvent of a touch, not only on release, and
                // returning false leaves the event unconsumed.
                return false;
            }
        });


        img_Back.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                onBackPressed();
                return false;
            }
        });

    }

    /**
     * Formats either today or today plus one day as dd-MM-yyyy; adding to DAY_OF_YEAR carries into
     * month and year, so 31-12 becomes 01-01 of the next year.
     */
    public String getDate(boolean IsToday) {

        SimpleDateFormat ft = new SimpleDateFormat("dd-MM-yyyy");
        Calendar Cal = Calendar.getInstance();
        Date CurDate = Cal.getTime();

        Cal.add(Calendar.DAY_OF_YEAR, 1);
        Date tomorrow = Cal.getTime();


        if (IsToday) {
            return ft.format(CurDate);
        } else {
            return ft.format(tomorrow);
        }

    }

    /**
     * True only when timeCurrent is strictly earlier than timeselect. Equal times give false,
     * which selects tomorrow.
     */
    private boolean checktimings(String timeCurrent, String timeselect) {
        String reg = "HH:mm";
        SimpleDateFormat sdf = new SimpleDateFormat(reg);
        boolean daycheck = false;
        try {
            // Both strings are parsed with the same pattern onto the same base date, so only the
            // time of day is compared.
            daycheck = sdf.parse(timeCurrent).before(sdf.parse(timeselect));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (daycheck) {
            // timeCurrent is less than timeselect
            return true;
        } else {
            return false;
        }

    }

    // Pads a single-digit value with a leading zero
    private static String pad(int c) {
        if (c >= 10)
            return String.valueOf(c);
        else
            return "0" + String.valueOf(c);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Reports RESULT_CANCELED with an empty Intent, so the caller treats leaving by Back as no
        // change.
        setResult(Activity.RESULT_CANCELED, new Intent());
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK) {
                // These locals shadow the fields; the fields are copied over only after the label
                // is updated.
                String RepeatValue = data.getStringExtra("RepeatValue");
                String daysNameForRepeat = data.getStringExtra("daysNameForRepeat");
                if (daysNameForRepeat.equals("")) {
                    txt_Value.setText("Never >");
                } else {
                    txt_Value.setText(daysNameForRepeat + " >");
                }
                // Keeping the new values in the fields means the next Done sends them and the next
                // selection screen starts from them.
                this.daysNameForRepeat = daysNameForRepeat;
                this.RepeatValue = RepeatValue;
            }
            // On cancel the earlier repeat values and label stay as they were.
            if (resultCode == Activity.RESULT_CANCELED) {
                System.out.println("===No Data Return");
            }
        }
    }


    /**
     * Expects a reply ending in "...$payload#" and reads the text between the last '$' and the
     * last '#'. A first comma-separated field of 4003 confirms the schedule and closes the screen
     * with RESULT_OK.
     */
    public void displayData(String rcv_msg) {
        if (rcv_msg != null) {
            System.out.println("data.length()===>" + rcv_msg.length());
            // Messages of two characters or fewer are ignored.
            if (rcv_msg.length() > 2) {
                int start_indx = rcv_msg.lastIndexOf("$");
                int last_indx = rcv_msg.lastIndexOf("#");
                // For "x$4003,OK#" this gives "4003,OK" and part[0] is "4003"; with no '$',
                // lastIndexOf returns -1 and the text is read from index 0.
                String value = rcv_msg.substring(start_indx + 1, last_indx);
                System.out.println("===>" + value);
                String[] part = value.split(",");
                String C_ID_Status = part[0];
                if (C_ID_Status.equals("4003")) {
                    setResult(Activity.RESULT_OK, new Intent());
                    finish();
                }
            }
        }
    }


    public void DisconnBT() {
        Intent intent = new Intent(ActivityOneTime.this, DeviceScanActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP closes the activities above an existing DeviceScanActivity in
        // the task, so the user returns to the scan screen rather than stacking a new one on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
}
