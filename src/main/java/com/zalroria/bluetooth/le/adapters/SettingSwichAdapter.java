/*
 * Shows switch names for FragSetting, each row with an edit icon. Touching the icon hands the
 * bound item and its position to the fragment's rename dialog. Row clicks go to an optional
 * listener. Unnamed switches get a one-based default label.
 */
package com.zalroria.bluetooth.le.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalroria.bluetooth.le.R;
import com.zalroria.bluetooth.le.fragments.FragSetting;
import com.zalroria.bluetooth.le.model.ItemInfo;

import java.util.ArrayList;

public class SettingSwichAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<ItemInfo> mItemtDataList;
    private SettingSwichAdapter.OnItemClickListener listener;
    private Context ctx;
    FragSetting frag;

    public SettingSwichAdapter(ArrayList<ItemInfo> items, Context ctx, FragSetting frag) {
        this.mItemtDataList = items;
        this.ctx = ctx;
        this.frag = frag;

    }

    public void setOnItemClickListener(SettingSwichAdapter.OnItemClickListener listener) {
        this.listener = listener;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.items_recysetting, parent, false);
        // As in the other switch adapter, row clicks read the outer listener field rather than the
        // constructor argument.
        return new ViewHolder(context, v, listener);

    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        ViewHolder itemHolder = (ViewHolder) holder;
        final ItemInfo item = mItemtDataList.get(position);
        itemHolder.bindData(item,position);

    }

    @Override
    public int getItemCount() {
        return mItemtDataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A distinct view type per position stops holders from being reused across positions.
        return mItemtDataList.size() > 0 ? position : 0;

    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private Context mContext;
        private TextView txt_switchName;
        private ImageView img_EditName;


        public ViewHolder(Context context, View itemView, SettingSwichAdapter.OnItemClickListener listener) {
            super(itemView);
            this.mContext = context;
            txt_switchName = (TextView) itemView.findViewById(R.id.txt_switchName);
            img_EditName = (ImageView) itemView.findViewById(R.id.img_EditName);
            itemView.setOnClickListener(this);
        }

        void bindData(final ItemInfo itemInfo, final int position) {
            if (itemInfo.getSwich_name().equals("")){
                // An empty name shows a default such as "Switch No - 1" for position 0.
                txt_switchName.setText("Switch No - " + (position+1));
            }else {
                txt_switchName.setText(""+itemInfo.getSwich_name());
            }

            img_EditName.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // The listener runs for each MotionEvent of a touch and returns false, so the
                    // dialog call is made on every event the icon receives.
                    frag.EditSwichNameDilog(itemInfo,position);

                    return false;
                }
            });
        }

        @Override
        public void onClick(View view) {
            if (listener != null) {
                listener.onItemClick(itemView, getLayoutPosition());
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }


}
