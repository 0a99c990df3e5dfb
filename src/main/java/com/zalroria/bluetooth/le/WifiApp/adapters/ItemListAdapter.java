/*
 * Shows a list of switches as rows, each with a name and an on/off image, and turns a tap on that
 * image into a status change request sent to the FragSwitchControllerWifi passed in. RecyclerView
 * calls onCreateViewHolder to inflate a row and build a ViewHolder, then onBindViewHolder, which
 * hands the ItemInfo at that position to bindData. The adapter and its holders share the caller's
 * list and the optional row-click listener, which holders read only when a row is tapped.
 */
package com.zalroria.bluetooth.le.WifiApp.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalroria.bluetooth.le.R;
import com.zalroria.bluetooth.le.WifiApp.fragments.FragSwitchControllerWifi;
import com.zalroria.bluetooth.le.model.ItemInfo;

import java.util.ArrayList;

public class ItemListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held by reference, not copied, so the row count and every row's data come from the caller's
     * current list.
     */
    private ArrayList<ItemInfo> mItemtDataList;
    private OnItemClickListener listener;
    private Context ctx;
    FragSwitchControllerWifi frag;

    public ItemListAdapter(ArrayList<ItemInfo> mItemtDataList, Context ctx, FragSwitchControllerWifi fragSwitchControllerWifi) {
        this.mItemtDataList = mItemtDataList;
        this.ctx = ctx;
        this.frag = fragSwitchControllerWifi;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;

    }

    public interface OnItemClickListener {
        void onItemClick(View item, int position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        RecyclerView.ViewHolder vh;
        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View v = inflater.inflate(R.layout.items_swich_controller, parent, false);

        vh = new ViewHolder(context, v, listener);

        return vh;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ViewHolder) holder).bindData(mItemtDataList.get(position), position);
    }

    @Override
    public int getItemCount() {
        return mItemtDataList.size();
    }

    /**
     * Returning the position gives each row its own view type, so RecyclerView only reuses a
     * holder for the same position; an empty list gives 0.
     */
    @Override
    public int getItemViewType(int position) {

        if (mItemtDataList.size() > 0) {
            return position;
        } else {
            return 0;
        }

    }


    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView txt_name;
        private ImageView img_OnOff;
        private Context mContext;


        public ViewHolder(Context context, View itemView, final OnItemClickListener listener) {
            super(itemView);
            mContext = context;
            img_OnOff = (ImageView) itemView.findViewById(R.id.img_OnOff);
            txt_name = (TextView) itemView.findViewById(R.id.txt_name);
            itemView.setOnClickListener(this);
        }

        void bindData(final ItemInfo itemInfo, final int position) {

            // A status of "0" shows the off image; any other value shows the on image.
            if (itemInfo.getSwitch_status().equals("0")) {
                img_OnOff.setImageDrawable(mContext.getResources().getDrawable(R.drawable.off_image));
            } else {
                img_OnOff.setImageDrawable(mContext.getResources().getDrawable(R.drawable.on_image));
            }

            img_OnOff.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The status is read from the list when the image is tapped, not from itemInfo
                    // captured at bind time, so "0" requests "1" and any other value requests "0".
                    // The adapter changes neither the list nor the image here; it only calls
                    // frag.ChangeStatus.
                    if (mItemtDataList.get(position).getSwitch_status().equals("0")) {
                        frag.ChangeStatus(position, "1");

                    } else {
                        frag.ChangeStatus(position, "0");

                    }
                }

            });

            // An empty name falls back to a 1-based label, so position 0 shows "Switch 1".
            if (itemInfo.getSwich_name().equals("")) {
                txt_name.setText("Switch " + (position + 1));
            } else {
                txt_name.setText("" + itemInfo.getSwich_name());

            }


        }

        @Override
        public void onClick(View view) {

            // This reads the adapter's listener field, so a listener set after rows exist still
            // gets taps; with none set, taps are ignored.
            if (listener != null) {
                listener.onItemClick(itemView, getLayoutPosition());
            }
        }


    }
}
