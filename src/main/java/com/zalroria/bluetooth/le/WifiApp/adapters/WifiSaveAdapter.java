/*
 * Lists saved Wi-Fi networks, showing each name and an image marking whether the entry is a
 * router. Taps on a row's connect area are forwarded to the ActivtiySaveWifiList that the context
 * must be. onCreateViewHolder inflates a row, tags the view with its holder and attaches the
 * listener given to setOnClickListener; onBindViewHolder fills the holder from the list entry at
 * that position. A plain click calls getItemClick and a long click calls getItemClickLongClick,
 * both with that entry.
 */
package com.zalroria.bluetooth.le.WifiApp.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalroria.bluetooth.le.R;
import com.zalroria.bluetooth.le.WifiApp.actitvity.ActivtiySaveWifiList;
import com.zalroria.bluetooth.le.WifiApp.model.WifiDetaillist;

import java.util.List;

public class WifiSaveAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<WifiDetaillist> wifiList;
    private View.OnClickListener mOnClickListener;
    private Context context;

    /**
     * The context must be an ActivtiySaveWifiList, because the click handlers cast it to that type
     * and the cast throws otherwise.
     */
    public WifiSaveAdapter(List<WifiDetaillist> wifiList, Context context) {
        this.wifiList = wifiList;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_device, parent, false);
        MyViewHolder vh = new MyViewHolder(view);
        // Tagging the row with its holder lets a click handler on the row get the holder back from
        // the clicked view.
        view.setTag(vh);
        view.setOnClickListener(mOnClickListener);
        return vh;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Kept final so the click handlers below pass this exact entry, not whatever sits at the
        // position when tapped.
        final WifiDetaillist device = wifiList.get(position);
        String name = device.getWifi_name().toString();

        ((MyViewHolder) holder).vName.setText(name);
        ((MyViewHolder) holder).context = context;
        ((MyViewHolder) holder).position = position;
        ((MyViewHolder) holder).img_Is_Router.setVisibility(View.VISIBLE);


        // "0" shows the inactive Wi-Fi image; any other value shows the active one.
        if (device.getIs_router().toString().equals("0")) {
            ((MyViewHolder) holder).img_Is_Router.setImageDrawable(context.getResources().getDrawable(R.drawable.wifi_inactive));
        } else {
            ((MyViewHolder) holder).img_Is_Router.setImageDrawable(context.getResources().getDrawable(R.drawable.wifi_active));

        }
        ((MyViewHolder) holder).linConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ActivtiySaveWifiList) context).getItemClick(device);
            }
        });

        ((MyViewHolder) holder).linConnect.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                ((ActivtiySaveWifiList) context).getItemClickLongClick(device);
                // Consumed, so lifting the finger does not also click the row and connect.
                return true;
            }
        });


    }


    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }


    @Override
    public int getItemCount() {
        return wifiList.size();
    }


    /**
     * The listener is attached only in onCreateViewHolder, so it must be set before rows are
     * created; rows that already exist keep the earlier listener.
     */
    public void setOnClickListener(View.OnClickListener onItemClickListener) {
        mOnClickListener = onItemClickListener;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        protected Context context;
        protected TextView vName, txt_Connect;
        protected ImageView img_Is_Router;
        /**
         * Set on every bind, so it holds the position this holder was last bound to.
         */
        protected int position;
        protected LinearLayout linConnect;

        public MyViewHolder(View view) {
            super(view);
            this.vName = (TextView) view.findViewById(R.id.device_name);
            this.txt_Connect = (TextView) view.findViewById(R.id.txt_Connect);
            this.img_Is_Router = (ImageView) view.findViewById(R.id.img_Is_Router);
            this.linConnect = (LinearLayout) view.findViewById(R.id.linConnect);

        }
    }

}
