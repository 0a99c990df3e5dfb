/*
 * Shows the settings of one saved Wi-Fi device, chosen by the "WIFISSID" shared preference. It
 * loads the device name, its saved network rows and its switch list from the local database, and
 * lets the user rename the device or a switch, delete the device, or move it between a direct and
 * a router connection. Renames and deletes run SQL text built with quoteSqlText, then refresh the
 * labels or the in-memory list. Moving to a router sends "+AVIL_NET#" through the hosting activity
 * and shows a progress dialog with a ten-second timeout; displayData parses a reply listing
 * routers and opens a selection dialog that starts RouterActivity. The activity is cast to
 * MainFragmentActivityWifi in several places, so the fragment must be hosted there.
 */
package com.zalroria.bluetooth.le.WifiApp.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zalroria.bluetooth.le.Common.SharedPrefConstant;
import com.zalroria.bluetooth.le.Databases.DatabaseQueries;
import com.zalroria.bluetooth.le.Databases.YouShareDatabase;
import com.zalroria.bluetooth.le.R;
import com.zalroria.bluetooth.le.WifiApp.actitvity.ActivitySetupDirect;
import com.zalroria.bluetooth.le.WifiApp.actitvity.MainFragmentActivityWifi;
import com.zalroria.bluetooth.le.WifiApp.actitvity.RouterActivity;
import com.zalroria.bluetooth.le.WifiApp.adapters.SettingSwichAdapter;
import com.zalroria.bluetooth.le.WifiApp.model.WifiDetaillist;
import com.zalroria.bluetooth.le.model.ItemInfo;

import java.util.ArrayList;

public class FragSettingWifi extends Fragment {
    View rootView;
    LinearLayout lin_delete;
    EditText ed_URL, ed_deviceName, ed_Password;
    /**
     * dialogEditName is shared by the device and switch rename dialogs; each call replaces the
     * reference with a new dialog.
     */
    Dialog dialogEditName, RouSelection;
    TextView txt_Title, txt_Message,txt_DelDevName;
    SettingSwichAdapter itemListAdapter;
    RecyclerView recyclerView;
    ImageView img_Router, img_EditName;
    /**
     * Saved rows for the current SSID; row 0 is used as the device record by RouSelection and
     * AskDirectConectDialog.
     */
    ArrayList<WifiDetaillist> wifiDetaillists;
    Spinner spinner;
    String title = "";
    SharedPrefConstant Shf;
    DatabaseQueries Dq;
    YouShareDatabase db;
    /**
     * Set while the router dialog is open so displayData does not open a second one; cleared only
     * by that dialog's Cancel or Save.
     */
    boolean isOpenDialog = false;
    ProgressDialog progressDialog;
    private ArrayList<ItemInfo> mItemInfoDetails;
    /**
     * Mirrors the is_router value of row 0 ("0" gives false) and picks the branch taken in
     * ChangeConnection.
     */
    boolean isRouter = false;
    /**
     * Timeout for the router-list request; cancelled by cancelTimerAvailNet when a usable reply
     * reaches displayData.
     */
    CountDownTimer cTimer = null;

    /**
     * Takes no arguments; all state is read from shared preferences and the database in
     * onCreateView.
     */
    public static FragSettingWifi newInstance() {
        return new FragSettingWifi();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frag_setting_wifi, container, false);
        // The database helpers are created again each time the view is built and are used by every
        // dialog below.
        db = YouShareDatabase.getInstance(getActivity());
        Dq = new DatabaseQueries(getActivity());
        Shf = new SharedPrefConstant(getActivity());
        txt_Title = (TextView) rootView.findViewById(R.id.txtName);
        txt_DelDevName = (TextView) rootView.findViewById(R.id.txt_DelDevName);
        txt_Message = (TextView) rootView.findViewById(R.id.txt_Message);
        img_EditName = (ImageView) rootView.findViewById(R.id.img_EditName);
        lin_delete = (LinearLayout) rootView.findViewById(R.id.lin_delete);
        img_Router = (ImageView) rootView.findViewById(R.id.img_Router);

        // Returns false so the view still handles the touch normally after the dialog is opened.
        img_EditName.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                EditDeviceNameDilog();
                return false;
            }
        });
        // Prefixing "" turns a null preference into the text "null" before the lookup, as in the
        // other SSID lookups here.
        title = Dq.getDeviceNameWifi("" + Shf.getSharedPrefString("WIFISSID"));
        txt_Title.setText("" + title);
        txt_DelDevName.setText("" + title);

        wifiDetaillists = new ArrayList<>();
        // The list from Dq replaces the empty one created just above.
        wifiDetaillists = Dq.getWifiList("" + Shf.getSharedPrefString("WIFISSID"));

        if (wifiDetaillists.size() > 0) {
            // is_router is compared as text: "0" means direct, and any other value counts as
            // router. For example "1" shows switch_on, sets isRouter to true and shows off_msg.
            if (wifiDetaillists.get(0).getIs_router().toString().equals("0")) {
                img_Router.setImageDrawable(getResources().getDrawable(R.drawable.switch_off));
                isRouter = false;
                txt_Message.setText(R.string.on_msg);
            } else {
                img_Router.setImageDrawable(getResources().getDrawable(R.drawable.switch_on));
                isRouter = true;
                txt_Message.setText(R.string.off_msg);
            }
        } else {
            // With no saved rows the toggle shows off, as for a direct device; the router list
            // is not offered then, as RouSelection reads row 0.
            img_Router.setImageDrawable(getResources().getDrawable(R.drawable.switch_off));
            txt_Message.setText(R.string.on_msg);
            isRouter = false;
        }

        // Runs after the SSID-dependent fields above are set, because it reads the same
        // preference.
        setupRecylerView();

        img_Router.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChangeConnection();
            }
        });
        lin_delete.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                DeleteDevice();
                return false;
            }
        });

        return rootView;
    }


    /**
     * Copies every switch row for the current SSID into mItemInfoDetails, which the adapter shows;
     * the adapter also receives this fragment, and EditSwichNameDilog later edits the same list by
     * position.
     */
    private void setupRecylerView() {

        mItemInfoDetails = new ArrayList<>();
        mItemInfoDetails.addAll(Dq.getAllSwitchListData("" + Shf.getSharedPrefString("WIFISSID")));
        System.out.println("====>1" + mItemInfoDetails.size());
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recy_swtiches);
        itemListAdapter = new SettingSwichAdapter(mItemInfoDetails, getActivity(), this);
        recyclerView.setAdapter(itemListAdapter);
        recyclerView.setHasFixedSize(true);
        // One column turns the grid into a single vertical list.
        setGridViewColnums(1);
    }


    private void setGridViewColnums(int colNum) {
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), colNum);
        recyclerView.setLayoutManager(layoutManager);
    }

    /**
     * i is the switch's position in mItemInfoDetails. It gives the default name and the row
     * updated after saving; for example i = 2 with an empty stored name pre-fills "Swich No. 3".
     */
    public void EditSwichNameDilog(final ItemInfo itemInfo, final int i) {
        dialogEditName = new Dialog(getActivity());
        dialogEditName.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogEditName.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogEditName.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogEditName.setContentView(R.layout.dialog_edit_name);
        Button btn_Cancel = (Button) dialogEditName.findViewById(R.id.btn_Cancel);
        Button btn_Save = (Button) dialogEditName.findViewById(R.id.btn_Save);
        TextView txt_title = (TextView) dialogEditName.findViewById(R.id.txt_title);
        txt_title.setText("Please Rename The Switch");

        ed_URL = (EditText) dialogEditName.findViewById(R.id.ed_URL);
        ed_URL.setHint("Please enter switch name");
        if (itemInfo.getSwich_name().equals("")) {
            ed_URL.setText("Swich No. " + (i + 1));
        } else {
            ed_URL.setText("" + itemInfo.getSwich_name());
        }
        ed_URL.setSelectAllOnFocus(true);
        ed_URL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ed_URL.selectAll();
            }
        });
        btn_Cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialogEditName.dismiss();
            }
        });
        // The dialog is shown before the Save listener is attached; both run on the same thread,
        // so the listener is in place before any tap is handled.
        dialogEditName.show();
        btn_Save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Validation()) {

                    db.openDB();
                    // The new name has its single quotes doubled, and the switch number and device
                    // address go through quoteSqlText, so the name Bob's is written as 'Bob''s'.
                    // The row is matched on both swtich_num and device_address.
                    String queries = "UPDATE tbl_switch SET swich_name = '"
                            + ed_URL.getText().toString().trim().replace("'", "''") + "' WHERE swtich_num = '"
                            + quoteSqlText(itemInfo.getSwtich_num().toString())
                            + "' and device_address='"
                            + quoteSqlText(itemInfo.getDevice_address()) + "'";
                    System.out.println("===>"+queries);
                    Cursor cursor_query = db.executeAnyQuery("" + queries);
                    cursor_query.moveToFirst();
                    cursor_query.close();
                    db.CloseDB();
                    dialogEditName.dismiss();
                    // The in-memory list is updated by position so the list redraws without
                    // reloading from the database, with the same trimmed text.
                    mItemInfoDetails.get(i).setSwich_name(ed_URL.getText().toString().trim() + "");
                    itemListAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Reads the shared ed_URL field, so it checks whichever rename dialog was built last. A name
     * that is blank after trimming shows a toast and fails.
     */
    public boolean Validation() {
        if (ed_URL.getText().toString().trim().equals("")) {
            Toast.makeText(getActivity(), "Please Enter Name ", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }


    /**
     * Pre-fills the field with the title currently shown. Save updates wifi_name on every
     * wifi_detail row with the current SSID and then calls SetDeviceName.
     */
    public void EditDeviceNameDilog() {
        dialogEditName = new Dialog(getActivity());
        dialogEditName.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogEditName.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogEditName.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogEditName.setContentView(R.layout.dialog_edit_name);
        Button btn_Cancel = (Button) dialogEditName.findViewById(R.id.btn_Cancel);
        Button btn_Save = (Button) dialogEditName.findViewById(R.id.btn_Save);
        TextView txt_title = (TextView) dialogEditName.findViewById(R.id.txt_title);
        txt_title.setText("Please Rename The Device");

        ed_URL = (EditText) dialogEditName.findViewById(R.id.ed_URL);
        ed_URL.setHint("Please enter device name");
        // Taken from the label rather than the database, so it matches what the user currently
        // sees.
        ed_URL.setText("" + txt_Title.getText().toString());
        ed_URL.setSelectAllOnFocus(true);
        ed_URL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ed_URL.selectAll();
            }
        });
        dialogEditName.show();
        btn_Cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialogEditName.dismiss();
            }
        });
        btn_Save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Validation()) {
                    db.openDB();
                    String queries = "UPDATE wifi_detail SET wifi_name = '"
                            + ed_URL.getText().toString().trim().replace("'", "''") + "' WHERE wifi_ssid = '"
                            + quoteSqlText(Shf.getSharedPrefString("WIFISSID"))+ "'";
                    System.out.println("===>"+queries);
                    Cursor cursor_query = db.executeAnyQuery("" + queries);
                    cursor_query.moveToFirst();
                    cursor_query.close();
                    db.CloseDB();
                    dialogEditName.dismiss();
                    SetDeviceName();
                }
            }
        });

    }

    /**
     * Reads the name back from the database instead of using the typed text, so the two labels
     * show the stored value. It also asks the hosting activity to refresh its own title.
     */
    public void SetDeviceName(){
        title = Dq.getDeviceNameWifi("" + Shf.getSharedPrefString("WIFISSID"));
        txt_Title.setText("" + title);
        txt_DelDevName.setText("" + title);
        ((MainFragmentActivityWifi) getActivity()).SetTitle();

    }

    /**
     * YES removes the device's wifi_detail rows and its switches. Switch rows are matched by
     * device_address against the same SSID value, so both tables are cleared for one device before
     * the hosting activity is finished.
     */
    public void DeleteDevice() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setTitle("Alert!!");
        alertDialogBuilder.setMessage("Are you sure to delete " + title + " device?");
        alertDialogBuilder.setPositiveButton("YES",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        db.openDB();
                        String queries = "DELETE FROM wifi_detail where wifi_ssid = '" + quoteSqlText(Shf.getSharedPrefString("WIFISSID")) + "'";
                        String queries2 = "DELETE FROM tbl_switch where device_address = '" + quoteSqlText(Shf.getSharedPrefString("WIFISSID")) + "'";
                        System.out.println("===>"+queries);
                        // Both deletes run inside one openDB/CloseDB pair, because DBQueryExcutes
                        // neither opens nor closes the database.
                        DBQueryExcutes(queries);
                        DBQueryExcutes(queries2);
                        db.CloseDB();
                        dialog.dismiss();
                        ((MainFragmentActivityWifi) getActivity()).FinishActivity();
                    }
                });
        alertDialogBuilder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialogBuilder.show();

    }

    /**
     * String.valueOf turns null into "null", and each single quote is doubled so the value can sit
     * inside '...'. For example a'b becomes a''b.
     */
    private static String quoteSqlText(Object value) {
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * Runs one statement through executeAnyQuery, moving to the first row and closing the cursor
     * without reading any rows. The caller must already have opened the database.
     */
    private void DBQueryExcutes(String query) {
        System.out.println("==query==>"+query);
        Cursor cursor_query = db.executeAnyQuery("" + query);
        cursor_query.moveToFirst();
       cursor_query.close();
    }

    /**
     * Replies of 15 characters or fewer are ignored. For a longer reply the progress dialog and
     * timer are stopped first, even if no router entry is found.
     */
    public void displayData(final String responce) {
        if (responce != null && responce.length() > 15) {
            CloseDialog();
            cancelTimerAvailNet();

            // Starts three characters after the last '*' and ends before the last '#'; the reply
            // must contain both in that order or substring throws. For example
            // "*ab(1,HomeNet,-60)(2,Office,-70)#" gives "(1,HomeNet,-60)(2,Office,-70)".
            String dVals = responce.substring(responce.lastIndexOf("*") + 3, responce.lastIndexOf("#"));
            System.out.println("dVals===>" + dVals);
            // Splitting on '(' leaves an empty first piece, which is why the loop below starts at
            // index 1.
            String[] dValsSplit2 = dVals.split("\\(");

            ArrayList<String> arrList = new ArrayList<>();

            // each "(...,ssid)" entry carries the router SSID as its second field
            for (int i = 1; i < dValsSplit2.length; i++) {
                // Each piece is cut at its first ')' and split on commas; in the example
                // "1,HomeNet,-60" gives "HomeNet". A piece with no comma would throw on index 1.
                String[] mAr = dValsSplit2[i].split("\\)");
                String[] mArr2 = mAr[0].split(",");
                arrList.add(mArr2[1]);
            }
            // The dialog opens only when routers were found, none is already open and a saved row
            // exists.
            if (arrList.size() > 0 && !isOpenDialog && wifiDetaillists.size() > 0) {
                RouSelection(arrList);
            }

            for (int i = 0; i < arrList.size(); i++) {
                System.out.println(i + "===>" + arrList.get(i));
            }

        }

    }

    /**
     * Not cancelable, so only its Cancel or Save text closes it and clears isOpenDialog.
     */
    public void RouSelection(ArrayList<String> arrList) {

        isOpenDialog = true;
        RouSelection = new Dialog(getActivity());
        RouSelection.requestWindowFeature(Window.FEATURE_NO_TITLE);
        RouSelection.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        RouSelection.requestWindowFeature(Window.FEATURE_NO_TITLE);
        RouSelection.setCancelable(false);
        RouSelection.setContentView(R.layout.dialog_get_wifi_router);
        TextView btn_Cancel = (TextView) RouSelection.findViewById(R.id.txt_Cancel);
        TextView btn_Save = (TextView) RouSelection.findViewById(R.id.txt_Save);
        ed_Password = (EditText) RouSelection.findViewById(R.id.ed_Password);
        ed_deviceName = (EditText) RouSelection.findViewById(R.id.ed_deviceName);
        spinner = (Spinner) RouSelection.findViewById(R.id.sp_ssid);

        // The device name is pre-filled from row 0.
        ed_deviceName.setText("" + wifiDetaillists.get(0).getWifi_name());
        ed_deviceName.setSelectAllOnFocus(true);
        ed_deviceName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ed_deviceName.selectAll();
            }
        });


        // The spinner lists the router SSIDs parsed by displayData, in reply order.
        ArrayAdapter<String> adp = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, arrList);
        adp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adp);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                String selItemString = adapterView.getItemAtPosition(i).toString();

                // Compares the trimmed selection with each saved ro_ssid. A match fills that row's
                // saved password and stops; any row before it that does not match clears the
                // field, so with no match the field stays empty. For example, selecting "Office"
                // when only row 1 holds Office shows row 1's password.
                for (int j = 0; j < wifiDetaillists.size(); j++) {
                    if (selItemString.trim().equals(wifiDetaillists.get(j).getRo_ssid().trim())) {
                        System.out.println("getRo_pass====>"+wifiDetaillists.get(j).getRo_pass());
                        ed_Password.setText("" + wifiDetaillists.get(j).getRo_pass());
                        break;
                    } else {
                        ed_Password.setText("");
                    }

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        RouSelection.show();

        btn_Cancel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                RouSelection.dismiss();
                isOpenDialog = false;
                return false;
            }
        });

        // Save packs the chosen router, the typed password and name, and row 0's SSID, password,
        // IP and MAC into the RouterActivity intent. It then records "isConnection" as true and
        // finishes the hosting activity.
        btn_Save.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (Validations()) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    // The keyboard is hidden before the activity is finished.
                    imm.hideSoftInputFromWindow(ed_Password.getWindowToken(), 0);
                    String rousselect = spinner.getSelectedItem().toString() + "";

                    Intent i = new Intent(getActivity(), RouterActivity.class);
                    i.putExtra("RouSSID", rousselect);
                    i.putExtra("RouPASS", ed_Password.getText().toString().trim());
                    i.putExtra("devNAME", ed_deviceName.getText().toString().trim());
                    i.putExtra("devSSID", wifiDetaillists.get(0).getWifi_ssid());
                    i.putExtra("devPASS", wifiDetaillists.get(0).getWifi_pass());
                    i.putExtra("devIP", wifiDetaillists.get(0).getWifi_ip());
                    i.putExtra("devMac", wifiDetaillists.get(0).getWifi_mac());
                    startActivity(i);
                    isOpenDialog = false;
                    RouSelection.dismiss();
                    Shf.SaveSharedPrefBoolean("isConnection", true);
                    getActivity().finish();

                }
                return false;
            }
        });

    }

    /**
     * Both the device name and the router password must be non-blank after trimming; the first
     * failure shows its toast and stops.
     */
    public boolean Validations() {
        if (ed_deviceName.getText().toString().trim().equals("")) {
            Toast.makeText(getActivity(), "Please Enter Device Name ", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (ed_Password.getText().toString().trim().equals("")) {
            Toast.makeText(getActivity(), "Please Enter Password ", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }


    /**
     * The null check stops a second progress dialog from stacking. CloseDialog resets the field to
     * null so the next request shows a new one.
     */
    public void openDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Configuring wifi router.\nplease wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

    }

    /**
     * The field is cleared only when the dialog was showing. Any exception from dismissing is
     * printed rather than thrown.
     */
    public void CloseDialog() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void startTimerAvailNet() {
        // Runs for 10,000 ms with 1,000 ms ticks that do nothing. If no reply cancels it first,
        // onFinish closes the progress dialog.
        cTimer = new CountDownTimer(10000, 1000) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                CloseDialog();
            }
        };
        cTimer.start();
    }

    //cancel timer
    void cancelTimerAvailNet() {
        if (cTimer != null)
            cTimer.cancel();
    }

    /**
     * In router mode it asks before going back to direct mode. In direct mode it requests the list
     * of available routers.
     */
    public void ChangeConnection() {
        if (isRouter) {
            AskDirectConectDialog();
            System.out.println("======>Code Direct");
        } else {
            // The progress dialog is opened before the request is sent, and the timer starts
            // afterwards, so a reply that is never received still closes the dialog.
            openDialog();
            ((MainFragmentActivityWifi) getActivity()).SendMessage("+AVIL_NET#");
            startTimerAvailNet();
            System.out.println("======>Code Router");
        }
    }

    /**
     * The toggle is drawn off while the question is open and the dialog cannot be cancelled, so
     * the user must choose. NO draws it on again. isRouter is not changed here, because YES
     * finishes the activity.
     */
    public void AskDirectConectDialog() {
        img_Router.setImageDrawable(getResources().getDrawable(R.drawable.switch_off));
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setTitle("Alert!!");
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setMessage("Are you sure want to Disconnect from wifi router for making direct connection ?");
        alertDialogBuilder.setPositiveButton("YES",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        db.openDB();
                        // The database flag is reset, the phone goes back to the device's own
                        // network through ActivitySetupDirect, and the activity is then finished.
                        String queries = "UPDATE wifi_detail SET is_router = '0' WHERE wifi_ssid = '" + quoteSqlText(wifiDetaillists.get(0).getWifi_ssid()) + "'";
                        Cursor cursor_query = db.executeAnyQuery("" + queries);
                        cursor_query.moveToFirst();
                        cursor_query.close();
                        db.CloseDB();

                        // The saved router and device details of row 0 are forwarded so
                        // ActivitySetupDirect can reconnect to the device.
                        WifiDetaillist saved = wifiDetaillists.get(0);
                        Intent i = new Intent(getActivity(), ActivitySetupDirect.class);
                        i.putExtra("RouSSID", saved.getRo_ssid());
                        i.putExtra("RouPass", saved.getRo_pass());
                        i.putExtra("devNAME", saved.getWifi_name());
                        i.putExtra("devSSID", saved.getWifi_ssid());
                        i.putExtra("devPASS", saved.getWifi_pass());
                        i.putExtra("devIP", saved.getWifi_ip());
                        i.putExtra("devMac", saved.getWifi_mac());
                        startActivity(i);

                        ((MainFragmentActivityWifi) getActivity()).FinishActivity();
                    }
                });
        alertDialogBuilder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                img_Router.setImageDrawable(getResources().getDrawable(R.drawable.switch_on));
                dialog.dismiss();
            }
        });
        alertDialogBuilder.show();
    }


}
