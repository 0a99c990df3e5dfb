/*
 * Lets the user switch days of the week on and off and returns the choice to the calling screen.
 * The "daysValON" extra holds comma-separated flags for Sunday through Saturday, where "0" means
 * off. Each flag becomes an ItemDays with a short and a full name. Tapping a row flips its flag
 * and redraws the list. Done returns RESULT_OK with "RepeatValue", the flags joined again in the
 * same order, and "daysNameForRepeat", the short names of the days set to "1". Back returns
 * RESULT_CANCELED.
 */
package com.zalroria.bluetooth.le.activites;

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

import com.zalroria.bluetooth.le.DeviceScanActivity;
import com.zalroria.bluetooth.le.R;
import com.zalroria.bluetooth.le.model.ItemDays;

import java.util.ArrayList;

public class ActivityDaysSelection extends Activity {
    String RepeatValue = "", daysNameForRepeat = "";
    String[] Fulldays = {"SUNDAY", "MONDAY", "TUESDAY", "WEDNESDAY", "THURSDAY", "FRIDAY", "SATURDAY"};
    String[] days = {"SUN", "MON", "TUE", "WED", "THU", "FRI", "SAT"};
    TextView txt_Done;
    ImageView img_Back;
    ArrayList<ItemDays> day;
    ItemAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activitity_days_selection);
        txt_Done = (TextView) findViewById(R.id.txt_Done);
        img_Back = (ImageView) findViewById(R.id.img_Back);
        RepeatValue = getIntent().getStringExtra("daysValON");
        // The extra must be present and must split into at least seven values. For example,
        // "0,1,0,1,0,0,0" gives val[1] = "1", so Monday starts selected.
        String[] val = RepeatValue.split(",");
        System.out.println("===>" + RepeatValue);
        addListenerOnButton();
        day = new ArrayList<ItemDays>();
        // Index i matches days, Fulldays and val, so the list always runs in order from Sunday to
        // Saturday.
        for (int i = 0; i <= 6; i++) {
            ItemDays item = new ItemDays();
            item.setName(days[i]);
            item.setFullname(Fulldays[i]);
            item.setValue(val[i]);
            day.add(item);
        }
        System.out.println("days" + day.size());

        ListView listView = (ListView) findViewById(R.id.list_days);
        adapter = new ItemAdapter(ActivityDaysSelection.this, day);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // A "0" becomes "1", and any other value, not only "1", becomes "0".
                if (day.get(position).getValue().equals("0")) {
                    day.get(position).setValue("1");
                } else {
                    day.get(position).setValue("0");
                }
                // This makes getView run again, so the check image matches the new flag.
                adapter.notifyDataSetChanged();

            }
        });
        // This uses the values the screen started with; Done works the names out again from the
        // adapter, so this early value is replaced.
        daysNameForRepeat = getSelectedDayNames();

    }

    /**
     * Joins the short names of the days set to "1" with commas, so flags 0,1,0,1,0,0,0 give
     * "MON,WED". The result is "" when no day is set.
     */
    public String getSelectedDayNames() {
        String vales = "";
        for (ItemDays d : day) {
            if (d.getValue().equals("1")) {
                if (vales.equals("")) {
                    vales = vales + d.getName();
                } else {
                    vales = vales + "," + d.getName();
                }
            }
        }
        return vales;
    }

    public void addListenerOnButton() {


        // A touch listener runs on the first touch event it gets, so Done returns its result at
        // once, without waiting for a full click.
        txt_Done.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                daysNameForRepeat = "";
                daysNameForRepeat = adapter.getSelectedDayName();
                // This gives all seven flags in the same format as the input, e.g.
                // "0,1,0,1,0,0,0", so the caller can pass it back the next time it opens this
                // screen.
                RepeatValue = adapter.getValue();

                Intent output = new Intent();
                output.putExtra("RepeatValue", RepeatValue);
                output.putExtra("daysNameForRepeat", daysNameForRepeat);
                setResult(RESULT_OK, output);
                finish();
                return false;
            }
        });
        // The back image leads to the same cancel path as the system back button.
        img_Back.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                onBackPressed();
                return false;
            }
        });

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(RESULT_CANCELED, new Intent());
        finish();
    }

    /**
     * The adapter uses the same list as the activity's day field, so a flag changed in onItemClick
     * shows up here without copying.
     */
    private class ItemAdapter extends ArrayAdapter<ItemDays> {
        private ArrayList<ItemDays> itemDays = new ArrayList<ItemDays>();


        public ItemAdapter(Context context, ArrayList<ItemDays> itemDays) {
            super(context, R.layout.items_days_selection, itemDays);
            this.itemDays = itemDays;

        }

        public String getSelectedDayName() {
            String vales = "";
            for (ItemDays d : itemDays) {
                if (d.getValue().equals("1")) {
                    if (vales.equals("")) {
                        vales = vales + d.getName();
                    } else {
                        vales = vales + "," + d.getName();
                    }
                }
            }
            return vales;
        }

        /**
         * Joins every flag, on or off, with commas in list order; unlike getSelectedDayName it
         * skips no day.
         */
        public String getValue() {
            String vales = "";
            for (ItemDays d : itemDays) {
                if (vales.equals("")) {
                    vales = vales + d.getValue();
                } else {
                    vales = vales + "," + d.getValue();
                }
            }
            return vales;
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
        public View getView(int position, View convertView, ViewGroup parent) {

            View v = convertView;
            // Inflates a new row only when there is no recycled view to reuse.
            if (v == null) {
                v = getLayoutInflater().inflate(R.layout.items_days_selection, parent, false);
            }

            TextView tvName = (TextView) v.findViewById(R.id.txtDaysName);

            ImageView imageView = (ImageView) v.findViewById(R.id.img_selected);
            tvName.setText(itemDays.get(position).getFullname());
            // The check image is hidden for "0" and shown for any other value.
            if (itemDays.get(position).getValue().equals("0")) {
                imageView.setVisibility(View.GONE);
            } else {
                imageView.setVisibility(View.VISIBLE);
            }

            return v;
        }

    }


    /**
     * FLAG_ACTIVITY_CLEAR_TOP brings an existing DeviceScanActivity in the task to the front and
     * closes the activities above it.
     */
    public void DisconnBT() {
        Intent in = new Intent(this, DeviceScanActivity.class);
        in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(in);

    }
}
