/*
 * Builds SQL SELECT text for the switch, scan-list and Wi-Fi tables from caller values and hands
 * it to DataBaseFetchData, which opens the database, runs the query and maps the rows. Caller
 * strings pass through escape before being placed between single quotes.
 */
package com.zalroria.bluetooth.le.Databases;

import android.content.Context;

import com.zalroria.bluetooth.le.WifiApp.model.WifiDetaillist;
import com.zalroria.bluetooth.le.model.ItemInfo;
import com.zalroria.bluetooth.le.model.ScanList;

import java.util.ArrayList;

public class DatabaseQueries {

	Context ctx=null;
	private DataBaseFetchData dbDataDetch=null;
	
	
	public DatabaseQueries(Context ctx){
		this.ctx=ctx;
		dbDataDetch = new DataBaseFetchData(ctx);
	}

	// doubles single quotes so a value cannot break out of its SQL string literal
	private static String escape(String value) {
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * For example, the address A'B is embedded as 'A''B', which SQLite reads back as A'B.
	 */
	public ArrayList<ItemInfo> getAllSwitchListData(String addtress) {
		String query="SELECT * FROM "+YouShareDatabase.tbl_switch +" where "+YouShareDatabase.KEY_device_address+"=" +"'"+escape(addtress)+"'";
		return dbDataDetch.getAllSwitchListDatas(query);
	}

	/**
	 * Grouping by device_address returns one row per distinct device, giving a device list rather
	 * than every switch.
	 */
	public ArrayList<ItemInfo> getAllSwitchDeviceList() {

		String query="SELECT * FROM "+YouShareDatabase.tbl_switch +" group by " +YouShareDatabase.KEY_device_address;
		return dbDataDetch.getAllSwitchListDatas(query);
	}

	public String getDeviceName(String address) {

		String query="SELECT * FROM "+YouShareDatabase.tbl_scanlist +" where " +YouShareDatabase.KEY_address+ "='"+escape(address)+"' limit 1";
		return dbDataDetch.getDeviceName(query);
	}

	public ArrayList<ScanList> getAllScanDeviceList() {
		String query="SELECT * FROM "+YouShareDatabase.tbl_scanlist +" group by " +YouShareDatabase.KEY_address;
		return dbDataDetch.getAllScanDeviceLists(query);
	}

	public ArrayList<WifiDetaillist> getWifiLists() {
		String query="SELECT * FROM "+YouShareDatabase.tbl_wifi_detail;
		return dbDataDetch.getWifiDetaillist(query);
	}

	/**
	 * The three ssid lookups share one query with limit 1. They differ only in what is read from
	 * the first matching row: the Wi-Fi name, the router flag, or the whole row as a list of at
	 * most one element.
	 */
	public String getDeviceNameWifi(String ssid) {

		String query="SELECT * FROM "+YouShareDatabase.tbl_wifi_detail +" where " +YouShareDatabase.KEY_wifi_ssid+ "='"+escape(ssid)+"' limit 1";
		return dbDataDetch.getDeviceNameWifi(query);

	}

	public String getWifiRouter(String ssid) {
		String query="SELECT * FROM "+YouShareDatabase.tbl_wifi_detail +" where " +YouShareDatabase.KEY_wifi_ssid+ "='"+escape(ssid)+"' limit 1";
		return dbDataDetch.getRouterAvailabliteWifi(query);
	}

	public ArrayList<WifiDetaillist> getWifiList(String ssid) {
		String query="SELECT * FROM "+YouShareDatabase.tbl_wifi_detail +" where " +YouShareDatabase.KEY_wifi_ssid+ "='"+escape(ssid)+"' limit 1";
		return  dbDataDetch.getWifiDetaillist(query);
	}


}
