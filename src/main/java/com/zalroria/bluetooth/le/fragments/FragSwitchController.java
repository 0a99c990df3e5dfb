/*
 * Shows the current device's switches in a grid and exchanges short text commands with the device
 * through CMF.write_hm10_chara. Outgoing commands are framed as "+SB:code...#". displayData takes
 * replies framed between '$' and '#' and acts on the leading code: 4001 stores every switch state
 * and rebuilds the list, 4002 updates one row, and both 4002 and 4009 trigger a fresh 4001
 * request. A first 4001 request goes out one second after the view is created. Speech results
 * arriving in onActivityResult are mapped to per-switch or all-switch commands.
 */
package com.zalroria.bluetooth.le.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.zalroria.bluetooth.le.Common.SharedPrefConstant;
import com.zalroria.bluetooth.le.CommonFunction;
import com.zalroria.bluetooth.le.Databases.DatabaseQueries;
import com.zalroria.bluetooth.le.Databases.YouShareDatabase;
import com.zalroria.bluetooth.le.R;
import com.zalroria.bluetooth.le.Singleton;
import com.zalroria.bluetooth.le.activites.MainFragmentActivity;
import com.zalroria.bluetooth.le.adapters.ItemListAdapter;
import com.zalroria.bluetooth.le.model.ItemInfo;

import java.util.ArrayList;

public class FragSwitchController extends Fragment {

	View rootView;

	DatabaseQueries Dq;
	YouShareDatabase db;
	CommonFunction CMF;
	SharedPrefConstant Shf;
	/**
	 * Loop counter shared through a field by changeVlaueOffSwich.
	 */
	int itemIndex;
	private String mDeviceName;
	private String mDeviceAddress;

	private ArrayList<ItemInfo> mItemInfoDetails;
	RecyclerView recyclerView;
	ItemListAdapter itemListAdapter;

	/**
	 * The request code that onActivityResult treats as a speech recognition result.
	 */
	private final int REQ_CODE_SPEECH_INPUT = 100;
	/**
	 * After a 4001 reply, true only if no switch in it reported "0"; it is passed to the
	 * activity's getAllONOff.
	 */
	boolean ONFFState = true;

	public static FragSwitchController newInstance() {
		return new FragSwitchController();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.frag_swich_controller, container,
				false);

		db = YouShareDatabase.getInstance(getActivity());
		Dq = new DatabaseQueries(getActivity());
		Shf = new SharedPrefConstant(getActivity());
		CMF = Singleton.getInstance();
		CMF.SetConstant(getActivity());

		// Read once when the view is created and stamped on every switch row stored from a 4001
		// reply.
		mDeviceName = Shf.getSharedPrefString("DEVICENAME");
		mDeviceAddress = Shf.getSharedPrefString("MACADDRESS");

		setupRecylerView();

		// After 1000 ms the full status request "+SB:4001#" is sent; its reply, handled in
		// displayData, fills the database and the list.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				CMF.write_hm10_chara("+SB:4001#");
			}
		}, 1000);

		return rootView;
	}

	/**
	 * Ignores null input and input of 2 characters or fewer, then parses the text between the last
	 * '$' and the last '#'. With no '$', start is -1 and the message begins at index 0. Example:
	 * "$4001,3,1,0,1#" gives the fields 4001, 3, 1, 0, 1, which become switches 0 to 2 with states
	 * 1, 0, 1, default names "Switch 1" to "Switch 3", and ONFFState false.
	 */
	public void displayData(String data) {
		if (data != null) {
			System.out.println("data.length()===>" + data.length());

			if (data.length() > 2) {

				int start = data.lastIndexOf("$");
				int end = data.lastIndexOf("#");

				// A missing '#', or a '#' before the last '$', would make substring throw, so the
				// data is dropped instead.
				if (end <= start) {
					return;
				}

				String Message = data.substring(start + 1, end);
				System.out.println("===>" + Message);

				String DataArray[] = Message.split(",");
				if (DataArray[0].equals("4001")) {
					db.openDB();
					ONFFState = true;
					// switch states start at the third field
					for (int i = 2; i < DataArray.length; i++) {

						ItemInfo mItemInfoDetail = new ItemInfo();

						mItemInfoDetail.setDevice_name(mDeviceName);
						mItemInfoDetail.setDevice_address(mDeviceAddress);
						mItemInfoDetail.setIs_connected("1");
						// The stored switch number is zero-based (i - 2), while the default name
						// is one-based (i - 1).
						mItemInfoDetail.setSwtich_num(String.valueOf(i - 2));
						mItemInfoDetail.setSwitch_status(DataArray[i]);
						mItemInfoDetail.setSwich_name("Switch " + (i - 1));
						mItemInfoDetail.setIs_deleted("0");

						try {
							// A failure on one row is printed and the loop goes on with the next
							// switch.
							db.insertUpdateSwichData(mItemInfoDetail);
						} catch (Exception e) {
							e.printStackTrace();
						}

						if(DataArray[i].equals("0"))
						{
							ONFFState=false;
						}
					}

					db.CloseDB();
					// The list is rebuilt from the database only after it is closed, so it shows
					// the rows just stored.
					setupRecylerView();
					
					((MainFragmentActivity) getActivity()).getAllONOff(ONFFState);

				} else if (DataArray[0].equals("4002")) {

					// Field 1 is the row index and field 2 the new state, so "4002,1,0" sets row 1
					// to "0" on screen; the status request that follows brings the database and
					// list back in step.
					int switchIndex = parseSwitchIndex(DataArray);
					if (switchIndex >= 0) {
						mItemInfoDetails.get(switchIndex)
								.setSwitch_status(DataArray[2]);
						itemListAdapter.notifyDataSetChanged();
					}

					CMF.write_hm10_chara("+SB:4001#");

				} else if (DataArray[0].equals("4009")) {
					CMF.write_hm10_chara("+SB:4001#");
				}
			}
		}
	}

	/**
	 * Returns -1 when there are fewer than 3 fields, no list yet, a non-numeric index or an index
	 * outside the list; with 3 rows, "4002,5,1" gives -1.
	 */
	private int parseSwitchIndex(String[] fields) {
		if (fields.length < 3 || mItemInfoDetails == null) {
			return -1;
		}
		try {
			int index = Integer.parseInt(fields[1].trim());
			return (index >= 0 && index < mItemInfoDetails.size()) ? index : -1;
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/**
	 * Reloads the switches for the stored address into a new list and adapter. One switch uses one
	 * column and more use two; an empty list leaves whatever layout manager the view already had.
	 */
	private void setupRecylerView() {

		mItemInfoDetails = new ArrayList<>();

		mItemInfoDetails.addAll(Dq.getAllSwitchListData(Shf
				.getSharedPrefString("MACADDRESS")));
		System.out.println("====>1" + mItemInfoDetails.size());

		recyclerView = (RecyclerView) rootView.findViewById(R.id.recy_list);

		itemListAdapter = new ItemListAdapter(mItemInfoDetails, getActivity(),
				this);

		recyclerView.setAdapter(itemListAdapter);
		recyclerView.setHasFixedSize(true);

		if (mItemInfoDetails.size() > 0) {

			if (mItemInfoDetails.size() == 1) {
				setGridViewColnums(1);
			} else {
				setGridViewColnums(2);
			}
		}
	}

	private void setGridViewColnums(int columnNumbers) {

		GridLayoutManager layoutManager = new GridLayoutManager(getActivity(),
				columnNumbers);

		recyclerView.setLayoutManager(layoutManager);
	}

	/**
	 * Sends a single-switch command using the list position as the switch number; pos 2 with State
	 * "1" sends "+SB:4002,2,1#".
	 */
	public void ChangeStatus(int pos, String State) {

		String Command = "+SB:4002," + pos + "," + State + "#";
		CMF.write_hm10_chara(Command);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQ_CODE_SPEECH_INPUT: {
			if (resultCode == Activity.RESULT_OK && null != data) {
				// Only the first recognition result is used.
				ArrayList<String> result = data
						.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
				Toast.makeText(getActivity(), "" + result.get(0),
						Toast.LENGTH_SHORT).show();

				// The prefix tests are uppercase, but the removal uses lowercase. "SWITCH OF" also
				// matches "SWITCH OFF", so both "switch off" and "switch of" are stripped.
				if (result.get(0).toUpperCase().startsWith("SWITCH ON")) {

					String val = result.get(0).toLowerCase().trim();
					// Whatever remains becomes the switch name; "Switch on switch 2" becomes
					// "switch 2".
					val = val.replaceAll("switch on", "").trim();

					changeVlaueOffSwich(val, true);

				} else if (result.get(0).toUpperCase().startsWith("SWITCH OFF")
						|| result.get(0).toUpperCase().startsWith("SWITCH OF")) {

					String val = result.get(0).toLowerCase().trim();
					// The regex "off?" matches both "off" and "of".
					val = val.replaceAll("switch off?", "").trim();

					changeVlaueOffSwich(val, false);

				} else if (result.get(0).toUpperCase().startsWith("ALL ON")) {

					// Code 4009 with 1 or 0 turns all switches on or off at once.
					CMF.write_hm10_chara("+SB:4009,1#");

				} else if (result.get(0).toUpperCase().startsWith("ALL OFF")
						|| result.get(0).toUpperCase().startsWith("ALL OF")) {

					CMF.write_hm10_chara("+SB:4009,0#");

				} else {
					System.out.println("====>No match");
				}
			}
			break;
		}
		}
	}

	/**
	 * Sends the command for every row whose name equals the spoken text, ignoring case. The first
	 * match is sent at once and each later match after a 500 ms Thread.sleep on the calling
	 * thread. When nothing matches, nothing is sent.
	 */
	public void changeVlaueOffSwich(String value, boolean State) {
		System.out.println("val===>" + value);
		boolean change = true;
		itemIndex = 0;
		while (itemIndex < mItemInfoDetails.size()) {

			if (value.toLowerCase()
					.trim()
					.equalsIgnoreCase(
							mItemInfoDetails.get(itemIndex).getSwich_name()
									.toLowerCase())) {

				System.out.println("matched");
				if (change) {
					if (State) {
						ChangeStatus(itemIndex, "1");
					} else {
						ChangeStatus(itemIndex, "0");
					}
					change = false;
				} else {
					try {
						Thread.sleep(500);
						if (State) {
							ChangeStatus(itemIndex, "1");
						} else {
							ChangeStatus(itemIndex, "0");
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			itemIndex++;
		}
	}
}
