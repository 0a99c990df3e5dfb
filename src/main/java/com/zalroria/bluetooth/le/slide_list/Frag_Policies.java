/*
 * Drawer page that shows the policies text in a single TextView.
 */
package com.zalroria.bluetooth.le.slide_list;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalroria.bluetooth.le.R;

/**
 * Drawer page with the policies text.
 */
public class Frag_Policies extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast requires the layout's root to be a TextView; the view is returned unattached,
        // for the fragment manager to add.
        TextView rootView = (TextView) inflater.inflate(R.layout.frag_text_page, container, false);
        rootView.setText(R.string.policies_text);
        return rootView;
    }
}
