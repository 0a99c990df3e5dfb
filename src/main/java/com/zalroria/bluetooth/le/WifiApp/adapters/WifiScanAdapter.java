/*
 * Fills a list with one row per scanned network, each row showing the network's name.
 */
package com.zalroria.bluetooth.le.WifiApp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalroria.bluetooth.le.R;
import com.zalroria.bluetooth.le.WifiApp.model.device;

import java.util.ArrayList;

/**
 * Shows the networks of a Wi-Fi scan, one name per row, from a list held by reference.
 */
public class WifiScanAdapter extends BaseAdapter {

    private ArrayList<device> mListItems;
    private LayoutInflater mLayoutInflater;

    public WifiScanAdapter(ArrayList<device> arrayList, Context context) {
        // The caller's list itself is kept, so later changes to it show once notifyDataSetChanged
        // is called.
        mListItems = arrayList;
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mListItems.size();
    }

    @Override
    public Object getItem(int i) {
        return mListItems.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row position doubles as the id, since rows have no other key.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        // A recycled row is reused and only its text replaced; a new one is inflated from
        // list_item without attaching it.
        View view = convertView;
        if (view == null) {
            view = mLayoutInflater.inflate(R.layout.list_item, viewGroup, false);
        }
        ((TextView) view.findViewById(R.id.list_item_text_view)).setText(mListItems.get(position).getName());
        return view;
    }
}
