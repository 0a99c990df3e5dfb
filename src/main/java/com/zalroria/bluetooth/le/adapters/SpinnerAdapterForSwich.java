/*
 * Spinner adapter that shows one label per switch: the switch's name, or "Switch No - n"
 * (one-based) when the name is empty. getItem returns null and getItemId returns 0, so callers
 * must map a selected position back to their own list.
 */
package com.zalroria.bluetooth.le.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalroria.bluetooth.le.R;
import com.zalroria.bluetooth.le.model.ItemInfo;

import java.util.ArrayList;

public class SpinnerAdapterForSwich extends BaseAdapter {
    Context context;
    int flags[];


    ArrayList<ItemInfo> mItemInfoDetails;
    LayoutInflater inflter;

    public SpinnerAdapterForSwich(Context applicationContext, ArrayList<ItemInfo> mItemInfoDetails) {
        this.context = applicationContext;
        this.mItemInfoDetails = mItemInfoDetails;
        inflter = LayoutInflater.from(applicationContext);
    }

    @Override
    public int getCount() {
        return mItemInfoDetails.size();
    }

    @Override
    public Object getItem(int i) {
        // No item object is exposed; the selection is read by position from the list the caller
        // passed in.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        // A new view is inflated on each call and the recycled view is ignored; BaseAdapter's
        // drop-down rows also go through this method.
        view = inflter.inflate(R.layout.spinner_design, null);
        TextView id = (TextView) view.findViewById(R.id.txt_id);
        // The same fallback rule is used here as in the settings list, so a switch has the same
        // label in both places.
        id.setText(mItemInfoDetails.get(i).getSwich_name().equals("")?"Switch No - "+(i+1):mItemInfoDetails.get(i).getSwich_name() + "");

        return view;
    }



}
