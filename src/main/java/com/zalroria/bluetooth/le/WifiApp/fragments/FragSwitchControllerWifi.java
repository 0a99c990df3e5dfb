/*
 * Shows a grid of switches for one Wi-Fi device and keeps it in step with short text messages
 * exchanged through MainFragmentActivityWifi. onCreateView reads the device keys from shared
 * preferences, creates the database helpers and fills the list from stored rows; it must run
 * before displayData or UpdateRowData, which use those helpers. displayData handles incoming
 * messages and rebuilds, edits or bulk-sets switch states according to their leading code.
 * ChangeStatus, speech results and the fragment becoming visible send '+SB:' commands out through
 * SendMessage. mItemInfoDetails and itemListAdapter are replaced together on each reload, so every
 * update goes through the current pair.
 */
package com.zalroria.bluetooth.le.WifiApp.fragments;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalroria.bluetooth.le.Common.SharedPrefConstant;
import com.zalroria.bluetooth.le.Databases.DatabaseQueries;
import com.zalroria.bluetooth.le.Databases.YouShareDatabase;
import com.zalroria.bluetooth.le.R;
import com.zalroria.bluetooth.le.WifiApp.actitvity.MainFragmentActivityWifi;
import com.zalroria.bluetooth.le.WifiApp.adapters.ItemListAdapter;
import com.zalroria.bluetooth.le.model.ItemInfo;

import java.util.ArrayList;

public class FragSwitchControllerWifi extends Fragment {

    private ArrayList<ItemInfo> mItemInfoDetails;
    RecyclerView recyclerView;
    ItemListAdapter itemListAdapter;
    SharedPrefConstant Shf;
    private String mDeviceName = "";
    /**
     * Holds the WIFISSID preference value and serves as the device_address key for reads and
     * updates.
     */
    private String mDeviceAddress = "";
    DatabaseQueries Dq;
    YouShareDatabase db;
    /**
     * Shared loop counter for the 4009 branch and changeVlaueOffSwich; the 4001 loop declares its
     * own local i instead.
     */
    int i;
    /**
     * Is true after a 4001 message only when no switch state in it was "0"; the result is passed
     * to setAllONOff.
     */
    boolean ONFFState = true;

    View rootView;

    public static FragSwitchControllerWifi newInstance() {
        return new FragSwitchControllerWifi();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frag_swich_controller, container, false);
        Shf = new SharedPrefConstant(getActivity());
        // The string concatenation turns a null preference result into the text "null" rather than
        // null.
        mDeviceAddress = "" + Shf.getSharedPrefString("WIFISSID");
        mDeviceName = "" + Shf.getSharedPrefString("WIFINAME");
        Dq = new DatabaseQueries(getActivity());
        db = YouShareDatabase.getInstance(getActivity());
        // Dq must already exist here, because the list is filled from it.
        setupRecylerView();
        return rootView;
    }

    public void displayData(String data) {
        if (data != null) {
            System.out.println("data.length()===>" + data.length());
            // Messages of six characters or fewer are ignored.
            if (data.length() > 6) {
                // The payload is the text between the last '$' and the last '#'. With no '$',
                // lastIndexOf gives -1 and reading starts at index 0. For example,
                // '$4001,3,1,0,1#' yields '4001,3,1,0,1'.
                String Message = data.substring(data.lastIndexOf("$") + 1, data.lastIndexOf("#"));
                System.out.println("===>" + Message);
                String[] DataArray = Message.split(",");
                if (DataArray[0].equals("4001")) {
                    try {
                        db.openDB();
                    } catch (Exception e) {
                    }
                    ONFFState = true;
                    int sw=0;
                    // Fields from index 2 onward are switch states, and index 1 is skipped. With
                    // '4001,3,1,0,1' this stores switches 0, 1 and 2, named 'Switch 1' to 'Switch
                    // 3', with states 1, 0 and 1, so ONFFState ends false.
                    for (int i = 2; i < DataArray.length; i++) {
                        ItemInfo ItemInfo = new ItemInfo();
                        ItemInfo.setDevice_name(mDeviceName);
                        ItemInfo.setDevice_address(mDeviceAddress);
                        ItemInfo.setIs_connected("1");

                        ItemInfo.setSwtich_num(String.valueOf(sw));
                        ItemInfo.setSwitch_status(DataArray[i]);
                        sw++;
                        ItemInfo.setSwich_name("Switch " + sw);
                        ItemInfo.setIs_deleted("0");
                        mItemInfoDetails.add(ItemInfo);

                        if(DataArray[i].equals("0")){
                            ONFFState = false;
                        }

                        try {
                            // Each row write is attempted on its own; a failure is printed and the
                            // loop moves on to the next switch.
                            db.insertUpdateSwichData(ItemInfo);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    try {
                        ((MainFragmentActivityWifi) getActivity()).setAllONOff(ONFFState);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        db.CloseDB();
                    } catch (Exception e) {
                    }
                    // The list and adapter are then rebuilt from the database, so the screen shows
                    // the stored rows for this device, not the in-memory items added above.
                    setupRecylerView();


                }else if (DataArray[0].equals("4002")) {
                    // Here DataArray[1] is a list position, not a switch name. A position outside
                    // the list, or a value that is not a number, throws here before the database
                    // is changed.
                    mItemInfoDetails.get(Integer.parseInt(DataArray[1])).setSwitch_status(DataArray[2]);
                    itemListAdapter.notifyDataSetChanged();
                    // After memory and the database are updated, the full status request is sent;
                    // it is the same command that setMenuVisibility sends.
                    UpdateRowData(DataArray[2], DataArray[1]);
                    ((MainFragmentActivityWifi) getActivity()).SendMessage("+SB:4001#");

                }else if (DataArray[0].equals("4009")) {

                    // Sets every listed switch to the state in DataArray[1]: '1' means on and
                    // anything else means off. Only memory changes here, not the database. With an
                    // empty list, setAllONOff is not called.
                    for (i = 0; i < mItemInfoDetails.size(); i++) {
                        if(DataArray[1].equals("1")) {
                            mItemInfoDetails.get(i).setSwitch_status("1");
                            try {
                                ((MainFragmentActivityWifi) getActivity()).setAllONOff(true);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }else{
                            mItemInfoDetails.get(i).setSwitch_status("0");
                            try {
                                ((MainFragmentActivityWifi) getActivity()).setAllONOff(false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                        itemListAdapter.notifyDataSetChanged();
                    }


                }


            }
        }
    }

    private void setupRecylerView() {
        mItemInfoDetails = new ArrayList<>();
        mItemInfoDetails.addAll(Dq.getAllSwitchListData(mDeviceAddress));
        System.out.println("====>" + mItemInfoDetails.size());
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recy_list);
        itemListAdapter = new ItemListAdapter(mItemInfoDetails, getActivity(), this);
        recyclerView.setAdapter(itemListAdapter);
        recyclerView.setHasFixedSize(true);
        // One item gets a single column and two or more get two. With an empty list, no layout
        // manager is set in this call.
        if (mItemInfoDetails.size() > 0) {
            if (mItemInfoDetails.size() == 1) {
                setGridViewColnums(1);
            } else {
                setGridViewColnums(2);
            }
        }
    }

    private void setGridViewColnums(int noOfGrids) {
        GridLayoutManager grd = new GridLayoutManager(getActivity(), noOfGrids);
        recyclerView.setLayoutManager(grd);
    }




    public void ChangeStatus(int pos, String stat){
        System.out.println(pos+" Click=====>"+stat);
        // For position 3 and state "1", this sends '+SB:4002,3,1#'.
        String da = "+SB:4002,"+pos+","+stat+"#";
        ((MainFragmentActivityWifi) getActivity()).SendMessage(da);
    }

    @Override
    public void
    onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // REQ_CODE_SPEECH_INPUT is a final field initialised with a literal, so it counts as a
            // constant expression and may label this case even though it is declared below.
            case REQ_CODE_SPEECH_INPUT: {
                if (resultCode == Activity.RESULT_OK && null != data) {

                    ArrayList<String> result = data
                            .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

                    // Only the first recognition result is used. For 'Switch on Switch 2' the
                    // prefix is removed, leaving 'switch 2', which changeVlaueOffSwich compares
                    // with each switch name ignoring case.
                    if (result.get(0).toUpperCase().startsWith("SWITCH ON")) {
                        String val = result.get(0);
                        changeVlaueOffSwich(val.toLowerCase().trim().replaceAll("switch on", "").trim(), true);

                    } else if (result.get(0).toUpperCase().startsWith("SWITCH OFF") || result.get(0).toUpperCase().startsWith("SWITCH OF")) {
                        String val = result.get(0);
                        // The regex 'switch off?' removes both 'switch of' and 'switch off'. The
                        // 'SWITCH OF' prefix test also accepts results starting with 'SWITCH OFF'.
                        changeVlaueOffSwich(val.toLowerCase().trim().replaceAll("switch off?", "").trim(), false);

                    } else if (result.get(0).toUpperCase().startsWith("ALL ON")) {
                        ((MainFragmentActivityWifi) getActivity()).SendMessage("+SB:4009,1#");
                    }else if (result.get(0).toUpperCase().startsWith("ALL OFF") || result.get(0).toUpperCase().startsWith("ALL OF")) {
                        ((MainFragmentActivityWifi) getActivity()).SendMessage("+SB:4009,0#");
                    } else {
                        //not match with the commands
                        System.out.println("====>No match");
                    }


                }

                break;
            }

        }
    }
    private final int REQ_CODE_SPEECH_INPUT = 100;

    @Override
    public void setMenuVisibility(final boolean visible) {
        super.setMenuVisibility(visible);
        if (visible) {
            // The Handler is bound to the calling thread's looper. The status request goes out 100
            // ms after the fragment becomes visible, and hiding it sends nothing.
            final Handler handler = new Handler();
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    ((MainFragmentActivityWifi) getActivity()).SendMessage("+SB:4001#");
                }
            };
            handler.postDelayed(runnable, 100);
        }
    }

    public void UpdateRowData(String staus, String SwchNum) {

        db.openDB();
        // sqlEscapeString wraps each value in single quotes and doubles any quotes inside it, so
        // status, address and switch number are all compared as SQL text.
        String sql = "UPDATE tbl_switch SET switch_status = " + DatabaseUtils.sqlEscapeString(staus) + " WHERE device_address = " + DatabaseUtils.sqlEscapeString(mDeviceAddress) + " and swtich_num=" + DatabaseUtils.sqlEscapeString(SwchNum);
        System.out.println("===>"+sql);
        Cursor c = db.executeAnyQuery(sql);
        c.moveToFirst();
        c.close();
        db.CloseDB();
    }

    public void changeVlaueOffSwich(String vlaue, boolean OnOffstatus) {
        System.out.println("val===>"+vlaue);
        int count=0;
        // Every item whose name matches gets a command. The first is sent at once and each later
        // one after a 500 ms sleep on the calling thread, so three matches block that thread for
        // about one second.
        for (i = 0; i < mItemInfoDetails.size(); i++) {
            if (vlaue.toLowerCase().trim().equalsIgnoreCase(mItemInfoDetails.get(i).getSwich_name().toLowerCase())) {
                if(count==0){

                    if (OnOffstatus) {
                        ChangeStatus(i, "1");
                    } else {
                        ChangeStatus(i, "0");
                    }
                    count+=1;
                }else {

                    try {
                        Thread.sleep(500);
                        if (OnOffstatus) {
                            ChangeStatus(i, "1");
                        } else {
                            ChangeStatus(i, "0");
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

}
