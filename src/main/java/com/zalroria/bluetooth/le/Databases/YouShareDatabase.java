/*
 * Process-wide holder of one SQLiteDatabase handle used by the query and fetch classes.
 * CreateClientDB sets the database file name, and createDatabaseIfNotExists seeds the file from a
 * bundled raw resource. openDB and CloseDB bracket each group of statements, and all statements go
 * through the shared m_sqlDataBaseObj field. The insertUpdate methods look a row up by its key
 * columns, then update it if found or insert a new row otherwise.
 */
package com.zalroria.bluetooth.le.Databases;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.zalroria.bluetooth.le.R;
import com.zalroria.bluetooth.le.WifiApp.model.WifiDetaillist;
import com.zalroria.bluetooth.le.model.ItemInfo;
import com.zalroria.bluetooth.le.model.ScanList;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class YouShareDatabase {

	public static YouShareDatabase mInstance = null;
	public static Context m_contextObj = null;

	private SQLiteDatabase m_sqlDataBaseObj = null;

	/**
	 * The app's own database directory, the one openOrCreateDatabase opens from; read from the
	 * context getInstance stored before creating the instance.
	 */
	private String DB_PATH = m_contextObj.getDatabasePath("smartboards").getParent() + "/";

	/**
	 * Empty until CreateClientDB runs; openDB and createDatabaseIfNotExists both depend on it
	 * being set first.
	 */
	private String DB_NAME = "";


	public static final String tbl_scanlist = "tbl_scanlist";
	public static final String KEY_name = "name";
	public static final String KEY_address = "address";
	public static final String KEY_is_items = "is_items";


	public static final String tbl_wifi_detail = "wifi_detail";

	public static final String KEY_wifi_name = "wifi_name";
	public static final String KEY_wifi_ssid = "wifi_ssid";
	public static final String KEY_wifi_pass = "wifi_pass";
	public static final String KEY_wifi_mac = "wifi_mac";
	public static final String KEY_wifi_ip = "wifi_ip";
	public static final String KEY_ro_ssid = "ro_ssid";
	public static final String KEY_ro_pass = "ro_pass";
	public static final String KEY_ro_mac = "ro_mac";
	public static final String KEY_ro_ip = "ro_ip";
	public static final String KEY_is_updated = "is_updated";
	public static final String KEY_is_router = "is_router";




	public static final String tbl_switch = "tbl_switch";
	public static final String KEY_device_name = "device_name";
	public static final String KEY_device_address = "device_address";
	public static final String KEY_swtich_num = "swtich_num";
	public static final String KEY_switch_status = "switch_status";
	public static final String KEY_swich_name = "swich_name";
	public static final String KEY_is_deleted = "is_deleted";
	public static final String KEY_is_connected = "is_connected";


	Cursor c = null;

	/**
	 * Stores the given context on every call, even when the instance already exists, so later
	 * database work uses the most recently passed context.
	 */
	public static YouShareDatabase getInstance(Context contextObj) {
		m_contextObj = contextObj;
		if (mInstance == null) {
			mInstance = new YouShareDatabase();
		}
		return mInstance;
	}

	public void CreateClientDB(Context contextObj, String clientId) {
		// The name is the app_name string resource, an underscore and clientId; MyApplication
		// passes "youshares", giving the app name followed by _youshares.
		DB_NAME = contextObj.getResources().getString(R.string.app_name) + "_" + clientId;
	}

	/**
	 * A missing directory is created and counts as no file. isUpgragedVersion stays false, so the
	 * copy happens only when the file does not exist, and an existing file is left untouched.
	 */
	public void createDatabaseIfNotExists() throws IOException {
		boolean isUpgragedVersion = false;
		File dir = new File(DB_PATH);
		boolean exists = false;

		File file = new File(DB_PATH + DB_NAME);

		if (!dir.exists()) {
			dir.mkdir();
		} else {

			if (file.exists()) {
				exists = true;
			} else {
				exists = false;
			}
		}

		// copies the bundled database from raw resources on first run
		if (!exists || isUpgragedVersion) {
			String newFileName = DB_PATH + DB_NAME;
			OutputStream myDBOutputStream = new FileOutputStream(newFileName);
			byte[] buffer = new byte[1024];
			int length;
			InputStream myDBInputStream = m_contextObj.getResources().openRawResource(R.raw.smartboards);

			// read returns -1 at end of stream, which ends the loop; a 2500-byte resource is
			// written as chunks of 1024, 1024 and 452 bytes.
			while ((length = myDBInputStream.read(buffer)) > 0) {
				myDBOutputStream.write(buffer, 0, length);
			}
			myDBInputStream.close();
			myDBOutputStream.flush();
			myDBOutputStream.close();
		}
	}

	@SuppressLint("WrongConstant")
	public void openDB() {
		try {
			m_sqlDataBaseObj = m_contextObj.openOrCreateDatabase(DB_NAME, Context.MODE_MULTI_PROCESS, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Any exception is ignored, including the one raised when the handle was never opened.
	 */
	public void CloseDB() {
		try {
			m_sqlDataBaseObj.close();
		} catch (Exception ex) {

		}
	}

	/**
	 * Returns null when the query raises SQLException, so callers must check before using the
	 * cursor.
	 */
	public Cursor getTableData(String strQuery) {
		Cursor dataCursor = null;
		try {
			dataCursor = m_sqlDataBaseObj.rawQuery(strQuery, null);
		} catch (SQLException sqlEx) {

		}
		return dataCursor;
	}

	/**
	 * Use in the order begin, successful, end; ending without marking success rolls the
	 * transaction back.
	 */
	public void transactionBegin() {
		m_sqlDataBaseObj.beginTransaction();
	}

	public void transactionSuccessful() {
		m_sqlDataBaseObj.setTransactionSuccessful();
	}

	public void transactionEnd() {
		m_sqlDataBaseObj.endTransaction();
	}

	/**
	 * Runs any non-query statement; failures are swallowed, so the caller gets no sign that
	 * nothing changed.
	 */
	public void insertUpdateData(String query) {
		try {
			m_sqlDataBaseObj.execSQL(query);
		} catch (Exception ex) {

		}
	}

	public void insertUpdateSwichData(ItemInfo item ) {

		long rowId = -1;
		// The switch is looked up by trimmed device address and by switch number, which
		// String.valueOf turns into text for the bind argument.
		String[] whereArgs = new String[]{item.getDevice_address().trim(), String.valueOf(item.getSwtich_num())};
		Cursor cursor_tbl_switch = m_sqlDataBaseObj.rawQuery("select device_address from "+tbl_switch
						+" where device_address=? and swtich_num=?"
				, whereArgs);
		cursor_tbl_switch.moveToFirst();


		ContentValues values = new ContentValues();
		try {


			// These three columns are written on both paths; on an existing row the name and
			// address columns are left unchanged.
			values.put(KEY_is_connected,item.getIs_connected());
			values.put(KEY_switch_status,item.getSwitch_status());
			values.put(KEY_is_deleted,item.getIs_deleted());

			if(cursor_tbl_switch.getCount() > 0)
			{
				System.out.println("Updatetbl_"+tbl_switch);
				rowId = m_sqlDataBaseObj.update(tbl_switch, values,
						KEY_device_address+"=? and "+KEY_swtich_num+"=?", whereArgs);
			}else{
				// Identity and name columns are added only when inserting a new switch row.
				values.put(KEY_device_name,item.getDevice_name());
				values.put(KEY_swich_name,item.getSwich_name());
				values.put(KEY_device_address,item.getDevice_address());
				values.put(KEY_swtich_num,item.getSwtich_num());

				rowId = m_sqlDataBaseObj.insert(tbl_switch, null, values);
			}
			// On the update path rowId holds the count of changed rows rather than a row id;
			// insert returns -1 on failure.
			if (rowId != -1) {
				System.out.println("New row added, row id:" + tbl_switch+"-> "
						+ rowId);

			} else {
				System.out.println("Wrongtbl_" + tbl_switch);

			}

		} catch (Exception e) {
			System.out.println("exception" + e.toString());
		}
		cursor_tbl_switch.close();
	}
	public void insertUpdateScanListData(ScanList list) {

		long rowId = -1;
		String[] whereArgs = new String[]{list.getAddress().trim()};
		Cursor cursor_tbl_scanlist = m_sqlDataBaseObj.rawQuery("select address from "+tbl_scanlist
				+" where address=?"
				, whereArgs);
		cursor_tbl_scanlist.moveToFirst();


		ContentValues values = new ContentValues();
		try {



			if(cursor_tbl_scanlist.getCount() > 0)
			{
				System.out.println("Updatetbl_"+tbl_scanlist);
				rowId = m_sqlDataBaseObj.update(tbl_scanlist, values
						, KEY_address+"=?", whereArgs);
			}else{
				values.put(KEY_name,list.getName());
				values.put(KEY_address,list.getAddress());
				// New scan entries start with is_items set to false.
				values.put(KEY_is_items,false);

				rowId = m_sqlDataBaseObj.insert(tbl_scanlist, null, values);
			}
			if (rowId != -1) {
				System.out.println("New row added, row id:" + tbl_scanlist+"-> "
						+ rowId);

			} else {
				System.out.println("Wrongtbl_" + tbl_switch);

			}

		} catch (Exception e) {
			System.out.println("exception" + e.toString());
		}
		cursor_tbl_scanlist.close();
	}

	public void insertUpdateWifiDetailList(WifiDetaillist wifiDetaillist) {
		long rowId = -1;
		// A Wi-Fi entry is matched on the ssid and password pair, so the same ssid with a
		// different password is inserted as a separate row.
		String[] whereArgs = new String[]{wifiDetaillist.getWifi_ssid().trim(), String.valueOf(wifiDetaillist.getWifi_pass())};
		Cursor cursor_tbl_wifi_detail = m_sqlDataBaseObj.rawQuery("select wifi_ssid from "
				+tbl_wifi_detail
				+" where wifi_ssid=? " +
				"and wifi_pass=?"

				, whereArgs);
		cursor_tbl_wifi_detail.moveToFirst();


		ContentValues values = new ContentValues();
		try {
			values.put(KEY_wifi_name,wifiDetaillist.getWifi_name());
			values.put(KEY_wifi_ssid,wifiDetaillist.getWifi_ssid());
			values.put(KEY_wifi_ip,wifiDetaillist.getWifi_ip());
			values.put(KEY_wifi_mac,wifiDetaillist.getWifi_mac());
			// Every write, whether insert or update, resets is_updated and is_deleted to "0".
			values.put(KEY_is_updated,"0");
			values.put(KEY_is_deleted,"0");
			values.put(KEY_ro_ssid,wifiDetaillist.getRo_ssid());
			values.put(KEY_ro_pass,wifiDetaillist.getRo_pass());
			values.put(KEY_is_router,wifiDetaillist.getIs_router());
			values.put(KEY_ro_ip,wifiDetaillist.getRo_ip());
			values.put(KEY_ro_mac,wifiDetaillist.getRo_mac());
			values.put(KEY_ro_ip,wifiDetaillist.getRo_ip());
			values.put(KEY_wifi_pass,wifiDetaillist.getWifi_pass());





			if(cursor_tbl_wifi_detail.getCount() > 0)
			{
				System.out.println("Updatetbl_"+tbl_switch);
				rowId = m_sqlDataBaseObj.update(tbl_wifi_detail, values
						,KEY_wifi_ssid+"=? and "+
								KEY_wifi_pass+"=?"
						, whereArgs);
			}else{


				rowId = m_sqlDataBaseObj.insert(tbl_wifi_detail, null, values);
			}
			if (rowId != -1) {
				System.out.println("New row added, row id:tbl_" + tbl_wifi_detail +"-> "
						+ rowId);

			} else {
				System.out.println("Wrongtbl_tbl_" + tbl_wifi_detail);

			}

		} catch (Exception e) {
			System.out.println("exception" + e.toString());
		}
		cursor_tbl_wifi_detail.close();
	}



	/**
	 * openDB must have been called at least once, because the isOpen check dereferences the
	 * handle; after a CloseDB the handle is reopened here. The returned cursor belongs to the
	 * caller, who must close it.
	 */
	public Cursor executeAnyQuery(String strQuery) {
		if(!m_sqlDataBaseObj.isOpen()){
			openDB();
		}
		return m_sqlDataBaseObj.rawQuery(strQuery, null);
	}

	/**
	 * The where clause is used with no bind arguments, so any values must already be in its text;
	 * a null clause updates every row of the table.
	 */
	public void executeUpdateQuery(String tableName, ContentValues cValues, String whereClause) {
		if(!m_sqlDataBaseObj.isOpen()){
			openDB();
		}
		m_sqlDataBaseObj.update(tableName, cValues, whereClause, null);
	}

}
