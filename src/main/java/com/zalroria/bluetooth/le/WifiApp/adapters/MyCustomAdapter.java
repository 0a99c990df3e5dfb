package com.zalroria.bluetooth.le.WifiApp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalroria.bluetooth.le.R;

import java.util.ArrayList;

/**
 * ListView adapter that shows one string per row from a list held by reference.
 */
public class MyCustomAdapter extends BaseAdapter {

    private ArrayList<String> mListItems;
    private LayoutInflater mLayoutInflater;

    public MyCustomAdapter(Context context, ArrayList<String> arrayList) {

        mListItems = arrayList;

        //get the layout inflater
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getCount() {
        //getCount() represents how many items are in the list
        return mListItems.size();
    }

    /**
     * Callers using getItem always get null, so row data must come from the backing list.
     */
    @Override
    public Object getItem(int i) {
        //no item data is exposed; i represents the position of the item in the list
        return null;
    }

    /**
     * Because every id is 0, ListView cannot tell rows apart by id.
     */
    @Override
    public long getItemId(int i) {
        //every row reports the same id
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        //get the view for the respective item
        View view = convertView;
        // A recycled convertView is reused as is, so its text is always overwritten below for
        // non-null items.
        if (view == null) {
            view = mLayoutInflater.inflate(R.layout.list_item, null);

        }
        //get the string item from the position "position" from array list to put it on the TextView
        String stringItem = mListItems.get(position);
        // A null entry leaves whatever text the recycled view last showed.
        if (stringItem != null) {

            TextView itemName = (TextView) view.findViewById(R.id.list_item_text_view);

            if (itemName != null) {
                //set the item name on the TextView
                itemName.setText(stringItem);
            }
        }
        return view;
    }
}
