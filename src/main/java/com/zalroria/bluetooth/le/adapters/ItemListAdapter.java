/*
 * Shows a list of switches, each with an on or off image and a name, for FragSwitchController.
 * Tapping the image does not change the list here; it asks the fragment to set the opposite status
 * for that position. Tapping anywhere else on the row goes to an optional click listener. The
 * adapter keeps the list reference it is given and reads status from it at click time, so changes
 * the fragment makes to that list show at the next bind.
 */
package com.zalroria.bluetooth.le.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalroria.bluetooth.le.R;
import com.zalroria.bluetooth.le.fragments.FragSwitchController;
import com.zalroria.bluetooth.le.model.ItemInfo;

import java.util.ArrayList;

public class ItemListAdapter  extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<ItemInfo> mItemtDataList;
    private ItemListAdapter.OnItemClickListener listener;
    private Context ctx;
    FragSwitchController frag;

    public ItemListAdapter(ArrayList<ItemInfo> items, Context ctx, FragSwitchController frag) {
        this.mItemtDataList = items;
        this.ctx = ctx;
        this.frag = frag;

    }

    public void setOnItemClickListener(ItemListAdapter.OnItemClickListener listener) {
        this.listener = listener;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.items_swich_controller, parent, false);
        // The constructor's listener argument is not kept; row clicks read the adapter's listener
        // field when they happen, so a listener set after the rows exist still receives them.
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
        // Each position gets its own view type, so RecyclerView never reuses one row's holder for
        // a different position.
        return mItemtDataList.size() > 0 ? position : 0;

    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private Context mContext;
        private ImageView img_OnOff;
        private TextView txt_name;


        public ViewHolder(Context context, View itemView, ItemListAdapter.OnItemClickListener listener) {
            super(itemView);
            this.mContext = context;
            img_OnOff = (ImageView) itemView.findViewById(R.id.img_OnOff);
            txt_name = (TextView) itemView.findViewById(R.id.txt_name);
            itemView.setOnClickListener(this);
        }

        void bindData(final ItemInfo itemInfo, final int position) {
            // "0" shows the off image, and any other status value shows the on image.
            if(itemInfo.getSwitch_status().equals("0")){
                img_OnOff.setImageDrawable(mContext.getResources().getDrawable(R.drawable.off_image));
            }else {
                img_OnOff.setImageDrawable(mContext.getResources().getDrawable(R.drawable.on_image));
            }
           /* Click event of switch */
            img_OnOff.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Status is read from the list when the click happens, not from the bound
                    // item, while position is the one captured at bind time.
                    if(mItemtDataList.get(position).getSwitch_status().equals("0")){
                        frag.ChangeStatus(position,"1");
                    }else {
                        frag.ChangeStatus(position,"0");

                    }

                }
            });
            /* Name of switch, or a numbered default */
            if (itemInfo.getSwich_name().equals("")) {
                // An empty name falls back to a one-based label, so position 2 shows "Switch 3".
                txt_name.setText("Switch " + (position+1));
            } else {
                txt_name.setText(""+itemInfo.getSwich_name());
            }


        }

        @Override
        public void onClick(View view) {
            if (listener != null) {
                // getLayoutPosition gives the row's current place in the layout, which can differ
                // from the bind-time position while updates are still pending.
                listener.onItemClick(itemView, getLayoutPosition());
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }


}
