/*
 * Shows the settings screen for the device whose address is stored under "MACADDRESS" in shared
 * preferences. It loads that device's name and switch rows from the database and lists the
 * switches in one column through SettingSwichAdapter, which is handed this fragment. The device
 * name and each switch name are edited in the same dialog layout, and Save runs an UPDATE on
 * tbl_scanlist or tbl_switch. Delete runs DELETE on both tables and then hands control to the host
 * activity. The fields dialogEditName and ed_URL always hold the most recently built dialog, and
 * Validation reads ed_URL from it.
 */
package com.zalroria.bluetooth.le.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalroria.bluetooth.le.Common.SharedPrefConstant;
import com.zalroria.bluetooth.le.CommonFunction;
import com.zalroria.bluetooth.le.Databases.DatabaseQueries;
import com.zalroria.bluetooth.le.Databases.YouShareDatabase;
import com.zalroria.bluetooth.le.R;
import com.zalroria.bluetooth.le.Singleton;
import com.zalroria.bluetooth.le.activites.MainFragmentActivity;
import com.zalroria.bluetooth.le.adapters.SettingSwichAdapter;
import com.zalroria.bluetooth.le.model.ItemInfo;

import java.util.ArrayList;

public class FragSetting extends Fragment {

	/**
	 * Kept so that setupRecylerView can find the list view after onCreateView; it must be inflated
	 * before that call.
	 */
	View rootView;

	DatabaseQueries Dq;
	YouShareDatabase db;
	CommonFunction CMF;
	SharedPrefConstant Shf;
	TextView txt_Title, txt_DelDevName;

	/**
	 * Shared by both rename dialogs and overwritten each time one is built, so Validation and the
	 * Save handlers act on whichever dialog was opened last.
	 */
	Dialog dialogEditName;
	EditText ed_URL;
	ImageView img_EditName;
	LinearLayout lin_delete;

	/**
	 * The adapter's backing list; EditSwichNameDilog updates it by adapter position, so its order
	 * must match the rows on screen.
	 */
	private ArrayList<ItemInfo> mItemInfoDetails;
	RecyclerView recyclerView;
	SettingSwichAdapter itemListAdapter;

	/**
	 * Name last read from the database; the delete confirmation message uses it.
	 */
	String title = "";

	public static FragSetting newInstance() {
		return new FragSetting();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.frag_setting, container, false);

		// Shf and Dq must exist before the device name is read below, and rootView before
		// setupRecylerView runs.
		db = YouShareDatabase.getInstance(getActivity());
		Dq = new DatabaseQueries(getActivity());
		CMF = Singleton.getInstance();
		CMF.SetConstant(getActivity());
		Shf = new SharedPrefConstant(getActivity());
		txt_Title = (TextView) rootView.findViewById(R.id.txtName);
		img_EditName = (ImageView) rootView.findViewById(R.id.img_EditName);
		lin_delete = (LinearLayout) rootView.findViewById(R.id.lin_delete);
		txt_DelDevName=(TextView)rootView.findViewById(R.id.txt_DelDevName);

		// The touch listener returns false, so the event is not consumed; the icon is not
		// clickable, so of a tap only the down event reaches it and one dialog opens.
		img_EditName.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				EditDeviceNameDilog();
				return false;
			}
		});

		// If the preference returns null, the "" + concatenation passes the text "null" as the
		// address instead of null.
		title = Dq.getDeviceName("" + Shf.getSharedPrefString("MACADDRESS"));
		txt_Title.setText("" + title);
		txt_DelDevName.setText(""+title);

		setupRecylerView();

		// Like the edit icon, the row gets only the down event of a tap, so one confirmation
		// opens.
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
	 * Builds a fresh list from the database for the current address on every call, attaches a new
	 * adapter and lays the list out in one column.
	 */
	private void setupRecylerView() {

		mItemInfoDetails = new ArrayList<>();

		mItemInfoDetails.addAll(Dq.getAllSwitchListData(Shf
				.getSharedPrefString("MACADDRESS")));
		System.out.println("====>1" + mItemInfoDetails.size());

		recyclerView = (RecyclerView) rootView.findViewById(R.id.recy_swtiches);

		itemListAdapter = new SettingSwichAdapter(mItemInfoDetails,
				getActivity(), this);

		recyclerView.setAdapter(itemListAdapter);
		recyclerView.setHasFixedSize(true);

		setGridViewColnums(1);
	}

	/**
	 * Replaces any earlier layout manager with a grid of the given column count; with 1 it acts as
	 * a plain vertical list.
	 */
	private void setGridViewColnums(int columnNumbers) {

		GridLayoutManager layoutManager = new GridLayoutManager(getActivity(),
				columnNumbers);

		recyclerView.setLayoutManager(layoutManager);
	}

	/**
	 * Opens the rename dialog for one switch; position is the row index in mItemInfoDetails. An
	 * empty stored name is prefilled as "Swich No. " plus position + 1, so row 0 shows "Swich No.
	 * 1". Save writes the row matched by switch number and device address, then patches the
	 * in-memory item and refreshes the adapter without reloading from the database.
	 */
	public void EditSwichNameDilog(final ItemInfo mItemInfoDetail,
			final int position) {
		dialogEditName = new Dialog(getActivity());
		dialogEditName.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A transparent window background lets the dialog layout draw its own background.
		dialogEditName.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));
		dialogEditName.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogEditName.setContentView(R.layout.dialog_edit_name);

		Button btn_Cancel = (Button) dialogEditName.findViewById(R.id.btn_Cancel);
		Button btn_Save = (Button) dialogEditName.findViewById(R.id.btn_Save);
		TextView txt_title = (TextView) dialogEditName
				.findViewById(R.id.txt_title);
		txt_title.setText("Please Rename The Switch");
		ed_URL = (EditText) dialogEditName.findViewById(R.id.ed_URL);

		if (mItemInfoDetail.getSwich_name().equals("")) {
			ed_URL.setText("Swich No. " + (position + 1));
		} else {
			ed_URL.setText("" + mItemInfoDetail.getSwich_name());
		}

		btn_Cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialogEditName.dismiss();
			}
		});
		// The Save listener is attached after show(), which still works because clicks are
		// delivered later on the same UI thread.
		dialogEditName.show();

		btn_Save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (Validation()) {
					db.openDB();
					// single quotes are doubled so the name stays a valid SQL literal
					String Query = "UPDATE tbl_switch SET swich_name = '"
							+ ed_URL.getText().toString().trim().replace("'", "''")
							+ "' WHERE swtich_num = '"
							+ mItemInfoDetail.getSwtich_num().toString()
							+ "' and " + "device_address='"
							+ mItemInfoDetail.getDevice_address() + "'";
					System.out.println("===>" + Query);
					Cursor cursor = db.executeAnyQuery(Query);
					cursor.moveToFirst();
					// The cursor is closed before the database is closed on the next line.
					cursor.close();

					db.CloseDB();
					dialogEditName.dismiss();

					// The row is given the trimmed text the database stored.
					mItemInfoDetails.get(position).setSwich_name(
							"" + ed_URL.getText().toString().trim());
					itemListAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * Returns false and shows a toast when the trimmed text is empty, so "   " is rejected, while
	 * " a " passes.
	 */
	public boolean Validation() {
		if (ed_URL.getText().toString().trim().equals("")) {
			Toast.makeText(getActivity(), "Please Enter Name ",
					Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	/**
	 * Opens the rename dialog for the current device, prefilled with the name currently shown.
	 * Save updates the tbl_scanlist row whose address is the stored MAC address, then
	 * SetDeviceName reads the name back from the database rather than using the typed text.
	 */
	public void EditDeviceNameDilog() {
		dialogEditName = new Dialog(getActivity());
		dialogEditName.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogEditName.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));
		dialogEditName.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogEditName.setContentView(R.layout.dialog_edit_name);

		Button btn_Cancel = (Button) dialogEditName.findViewById(R.id.btn_Cancel);
		Button btn_Save = (Button) dialogEditName.findViewById(R.id.btn_Save);
		TextView txt_title = (TextView) dialogEditName
				.findViewById(R.id.txt_title);
		txt_title.setText("Please Rename The Device");
		ed_URL = (EditText) dialogEditName.findViewById(R.id.ed_URL);
		ed_URL.setText("" + txt_Title.getText().toString());

		dialogEditName.show();

		btn_Cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialogEditName.dismiss();
			}
		});

		btn_Save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (Validation()) {
					db.openDB();
					// single quotes are doubled so the name stays a valid SQL literal
					String Query = "UPDATE tbl_scanlist SET name = '"
							+ ed_URL.getText().toString().trim().replace("'", "''")
							+ "' WHERE address = '"
							+ Shf.getSharedPrefString("MACADDRESS") + "'";
					System.out.println("===>" + Query);
					Cursor cursor = db.executeAnyQuery(Query);
					cursor.moveToFirst();
					cursor.close();

					db.CloseDB();
					dialogEditName.dismiss();

					// Reloads both labels and the activity title from the stored value.
					SetDeviceName();
				}
			}
		});
	}


	/**
	 * Re-reads the device name for the stored address and updates both labels and the activity
	 * title; the host must be a MainFragmentActivity or the cast throws ClassCastException.
	 */
	public void SetDeviceName()
	{
		title = Dq.getDeviceName("" + Shf.getSharedPrefString("MACADDRESS"));
		txt_Title.setText("" + title);
		txt_DelDevName.setText(""+title);

		((MainFragmentActivity) getActivity()).SetTitle();
	}

	/**
	 * Asks for confirmation, using the last loaded title. YES deletes the device row and all of
	 * its switch rows in one open/close of the database, then calls the activity's DeleteDevice;
	 * NO only dismisses.
	 */
	public void DeleteDevice() {
		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

		alert.setTitle("Alert!!");

		alert.setMessage("Are you sure to delete " + title + " device?");

		alert.setPositiveButton("YES", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				db.openDB();
				String Query = "DELETE FROM tbl_scanlist where address = '"
						+ Shf.getSharedPrefString("MACADDRESS") + "'";

				String Query1 = "DELETE FROM tbl_switch where device_address = '"
						+ Shf.getSharedPrefString("MACADDRESS") + "'";

				System.out.println("===>" + Query);
				// The device row goes first, then its switches matched by device_address.
				DBQueryExcutes(Query);
				DBQueryExcutes(Query1);
				db.CloseDB();
				dialog.dismiss();

				((MainFragmentActivity) getActivity()).DeleteDevice();
				
			}
		});

		alert.setNegativeButton("NO", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});
		alert.show();

	}

	/**
	 * Runs one statement and closes its cursor; the caller must open the database before and close
	 * it after.
	 */
	private void DBQueryExcutes(String query) {

		System.out.println("==query==>" + query);
		Cursor cursor = db.executeAnyQuery(query);

		cursor.moveToFirst();
		cursor.close();
	}
}
