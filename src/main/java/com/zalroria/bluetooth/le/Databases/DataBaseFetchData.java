/*
 * Runs caller-built SELECT statements against the YouShareDatabase singleton and maps result rows
 * into model objects or a single column string. Every method follows the same sequence: openDB,
 * executeAnyQuery, read the cursor, close it, then CloseDB, so each call opens and closes the
 * shared connection around its own read. Errors inside the read are printed and swallowed, and
 * callers receive whatever was collected, which may be an empty list or an empty string, rather
 * than an exception from the read loop.
 */
package com.zalroria.bluetooth.le.Databases;

import android.content.Context;
import android.database.Cursor;

import com.zalroria.bluetooth.le.WifiApp.model.WifiDetaillist;
import com.zalroria.bluetooth.le.model.ItemInfo;
import com.zalroria.bluetooth.le.model.ScanList;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class DataBaseFetchData {
	
	Context ctx;
	
	public DataBaseFetchData(Context ctx) 
	{
		this.ctx=ctx;
	}

	
	/**
	 * Expects the query to return tbl_switch columns; rows are read in cursor order and each
	 * becomes one ItemInfo whose seven fields are all set from strings.
	 */
	public ArrayList<ItemInfo> getAllSwitchListDatas(String query) {

		 ArrayList<ItemInfo> items = new ArrayList<ItemInfo>();
		 YouShareDatabase dbclient = YouShareDatabase.getInstance(ctx);
		 dbclient.openDB();
		 Cursor cursor = dbclient.executeAnyQuery(query);
			 
		try{
			// On an empty result the cursor is already past the last row, so the loop is skipped
			// and an empty list is returned.
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				ItemInfo item = new ItemInfo();
				// Column indexes are looked up for each row. A column absent from the result gives
				// -1, getString then throws, and the catch returns the rows gathered so far.
				int index[] = new int[7];
				index[0]=cursor.getColumnIndex("device_name");
				index[1]=cursor.getColumnIndex("device_address");
				index[2]=cursor.getColumnIndex("swtich_num");
				index[3]=cursor.getColumnIndex("switch_status");
				index[4]=cursor.getColumnIndex("swich_name");
				index[5]=cursor.getColumnIndex("is_deleted");
				index[6]=cursor.getColumnIndex("is_connected");
				
				item.setDevice_name(cursor.getString(index[0]));
				item.setDevice_address(cursor.getString(index[1]));
				item.setSwtich_num(cursor.getString(index[2]));
				item.setSwitch_status(cursor.getString(index[3]));
				item.setSwich_name(cursor.getString(index[4]));
				item.setIs_deleted(cursor.getString(index[5]));
				item.setIs_connected(cursor.getString(index[6]));
				items.add(item);
				cursor.moveToNext();
			}
			cursor.close();
		}catch(Exception ex){
			ex.printStackTrace();
		}
		dbclient.CloseDB();
		
		return items;
	}

	/**
	 * Returns the name column of the first row only, or an empty string when the query matched
	 * nothing.
	 */
	public String getDeviceName(String query) {
		String devname= "";
		YouShareDatabase dbclient = YouShareDatabase.getInstance(ctx);
		dbclient.openDB();
		Cursor cursor = dbclient.executeAnyQuery(query);
		try{
			if(cursor != null && cursor.getCount()>0){
				int index[] = new int[1];
				cursor.moveToFirst();
				index[0]=cursor.getColumnIndex("name");
				devname  = cursor.getString(index[0]);
			}
			cursor.close();
		}catch(Exception ex){
			ex.printStackTrace();
		}
		dbclient.CloseDB();
		return devname;
	}

	/**
	 * Each row becomes a ScanList with the fixed third argument "parid" and false; only name and
	 * address come from the database.
	 */
	public ArrayList<ScanList> getAllScanDeviceLists(String query) {
		ArrayList<ScanList> items = new ArrayList<ScanList>();
		YouShareDatabase dbclient = YouShareDatabase.getInstance(ctx);
		dbclient.openDB();
		Cursor cursor = dbclient.executeAnyQuery(query);
		try{
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				int index[] = new int[2];

				index[0]=cursor.getColumnIndex("name");
				index[1]=cursor.getColumnIndex("address");
				ScanList item = new ScanList(cursor.getString(index[0]),cursor.getString(index[1]),"parid",false);
				items.add(item);
				cursor.moveToNext();
			}
			cursor.close();
		}catch(Exception ex){
			ex.printStackTrace();
		}
		dbclient.CloseDB();

		return items;
	}

	/**
	 * Same loop as getAllSwitchListDatas but over wifi_detail columns: ten string fields per row,
	 * including the router fields and the stored password.
	 */
	public  ArrayList<WifiDetaillist> getWifiDetaillist(String qury) {
		ArrayList<WifiDetaillist> items = new ArrayList<WifiDetaillist>();
		YouShareDatabase dbclient = YouShareDatabase.getInstance(ctx);
		dbclient.openDB();
		Cursor cursor = dbclient.executeAnyQuery(qury);

		try{
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				WifiDetaillist item = new WifiDetaillist();
				int index[] = new int[10];
				index[0]=cursor.getColumnIndex("wifi_name");
				index[1]=cursor.getColumnIndex("wifi_ssid");
				index[2]=cursor.getColumnIndex("wifi_pass");
				index[3]=cursor.getColumnIndex("wifi_mac");
				index[4]=cursor.getColumnIndex("wifi_ip");
				index[5]=cursor.getColumnIndex("ro_ssid");
				index[6]=cursor.getColumnIndex("ro_ip");
				index[7]=cursor.getColumnIndex("ro_pass");
				index[8]=cursor.getColumnIndex("ro_mac");
				index[9]=cursor.getColumnIndex("is_router");

				item.setWifi_name(cursor.getString(index[0]));
				item.setWifi_ssid(cursor.getString(index[1]));
				item.setWifi_pass(cursor.getString(index[2]));
				item.setWifi_mac(cursor.getString(index[3]));
				item.setWifi_ip(cursor.getString(index[4]));
				item.setRo_ssid(cursor.getString(index[5]));
				item.setRo_ip(cursor.getString(index[6]));
				item.setRo_pass(cursor.getString(index[7]));
				item.setRo_mac(cursor.getString(index[8]));
				item.setIs_router(cursor.getString(index[9]));
				items.add(item);
				cursor.moveToNext();
			}
			cursor.close();
		}catch(Exception ex){
			ex.printStackTrace();
		}
		dbclient.CloseDB();

		return items;
	}

	/**
	 * Like getDeviceName, but reads wifi_name from the first row.
	 */
	public String getDeviceNameWifi(String query) {
		String devname= "";
		YouShareDatabase dbclient = YouShareDatabase.getInstance(ctx);
		dbclient.openDB();
		Cursor cursor = dbclient.executeAnyQuery(query);
		try{
			if(cursor != null && cursor.getCount()>0){
				int index[] = new int[1];
				cursor.moveToFirst();
				index[0]=cursor.getColumnIndex("wifi_name");
				devname  = cursor.getString(index[0]);
			}
			cursor.close();
		}catch(Exception ex){
			ex.printStackTrace();
		}
		dbclient.CloseDB();
		return devname;


	}

	/**
	 * Returns the is_router text of the first row, or an empty string when nothing matched.
	 */
	public String getRouterAvailabliteWifi(String query) {

		String devname= "";
		YouShareDatabase dbclient = YouShareDatabase.getInstance(ctx);
		dbclient.openDB();
		Cursor cursor = dbclient.executeAnyQuery(query);
		try{
			if(cursor != null && cursor.getCount()>0){
				int index[] = new int[1];
				cursor.moveToFirst();
				index[0]=cursor.getColumnIndex("is_router");
				devname  = cursor.getString(index[0]);
			}
			cursor.close();
		}catch(Exception ex){
			ex.printStackTrace();
		}
		dbclient.CloseDB();
		return devname;
	}

	/**
	 * Reformats a month-day-year string with dashes into year-month-day, and returns an empty
	 * string on any parse failure. SimpleDateFormat is lenient by default, so an out-of-range
	 * month or day rolls into the next period instead of failing.
	 */
	public String parseDateToyyyyMMdd(String time){

		String inputPattern = "MM-dd-yyyy";
		String outputPattern = "yyyy-MM-dd";
		SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
		SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern);

		String str = "";

		try {
			Date date = inputFormat.parse(time);
			str = outputFormat.format(date);
		} catch (Exception e) {
			e.printStackTrace();
			str = "";
		}
		return str.toUpperCase();
	}
}
