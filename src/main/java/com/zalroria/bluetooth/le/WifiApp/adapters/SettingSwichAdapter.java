/*
 * Lists switches by name for a settings screen. When a row's edit image is touched, it passes that
 * row's ItemInfo and position to FragSettingWifi.EditSwichNameDilog. Rows are inflated in
 * onCreateViewHolder and filled by the holder's bindData from the caller's list, which the adapter
 * reads but does not change. Taps on a whole row go to the optional OnItemClickListener.
 */
package com.zalroria.bluetooth.le.WifiApp.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalroria.bluetooth.le.R;
import com.zalroria.bluetooth.le.WifiApp.fragments.FragSettingWifi;
import com.zalroria.bluetooth.le.model.ItemInfo;

import java.util.ArrayList;

public class SettingSwichAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<ItemInfo> mItemtDataList;
    private OnItemClickListener listener;
    private Context ctx;
    FragSettingWifi frag;

    public SettingSwichAdapter(ArrayList<ItemInfo> mItemtDataList, Context ctx, FragSettingWifi fragSettingWifi) {
        this.mItemtDataList = mItemtDataList;
        this.ctx = ctx;
        this.frag = fragSettingWifi;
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
        View v = inflater.inflate(R.layout.items_recysetting, parent, false);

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

    @Override
    public int getItemViewType(int position) {

        // Each position gets its own view type, so a holder is only reused for the same position;
        // an empty list gives 0.
        if (mItemtDataList.size() > 0) {
            return position;
        } else {
            return 0;
        }

    }


    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView txt_switchName;
        private ImageView img_EditName;
        private Context mContext;


        public ViewHolder(Context context, View itemView, final OnItemClickListener listener) {
            super(itemView);
            mContext = context;
            txt_switchName = (TextView) itemView.findViewById(R.id.txt_switchName);
            img_EditName = (ImageView) itemView.findViewById(R.id.img_EditName);
            itemView.setOnClickListener(this);
        }

        void bindData(final ItemInfo itemInfo, final int position) {


            // An empty name gives a 1-based fallback label, so position 2 shows "Switch No - 3".
            if (itemInfo.getSwich_name().equals("")) {
                txt_switchName.setText("Switch No - " + (position + 1));
            } else {
                txt_switchName.setText("" + itemInfo.getSwich_name());

            }

            // Returning false leaves the touch event unconsumed, so the image's own touch handling
            // still runs after the dialog is requested.
            img_EditName.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // itemInfo and position are the values captured at bind time for this holder.
                    frag.EditSwichNameDilog(itemInfo, position);
                    return false;
                }
            });


        }

        @Override
        public void onClick(View view) {

            if (listener != null) {
                // getLayoutPosition gives the row's position as currently laid out. This reads the
                // adapter's listener field, so a listener set later still takes effect.
                listener.onItemClick(itemView, getLayoutPosition());
            }
        }


    }
}
