/*
 * Shows FaBuModal items as rows with title, price, optional sales count and cover picture in a
 * RecyclerView. setdata copies the items into a list the adapter owns. setOnCallBack must be set
 * before any row is tapped. Each bind fills a row from one item and attaches two tap handlers. The
 * whole row tells the callback, and the inner product block opens ProductHomeActivity for that
 * item.
 */
package com.altero.www.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.altero.www.R;
import com.altero.www.activity.main.ProductHomeActivity;
import com.altero.www.modal.FaBuModal;
import com.altero.www.utils.Constant;
import com.altero.www.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.ViewHolder> {
    private Context context;
    private List<FaBuModal> list;
    private OnCallBack onCallBack;
    /**
     * Must be set before any row is tapped, because the row handler calls the callback without a
     * check.
     */
    public void setOnCallBack(OnCallBack onCallBack) {
        this.onCallBack = onCallBack;
    }
    public HistoryAdapter(Context context){
        this.context = context;
    }
    /**
     * Copies the elements, so later changes to the caller's list don't reach the adapter. It does
     * not notify the RecyclerView, so the caller must call a notify method afterwards.
     */
    public void setdata(List<FaBuModal> list){
        if(this.list == null){
            this.list = new ArrayList<FaBuModal>();
        }
        this.list.clear();
        this.list.addAll(list);
        LogUtils.d("FaBuAdapter list size:"+this.list.size());
    }
    /**
     * Returns the adapter's own list, not a copy, so changes made through it show on the next
     * bind.
     */
    public List<FaBuModal> getData(){
        return this.list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.activity_product_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        LogUtils.d("postion:"+position);
        final FaBuModal modal = list.get(position);
        // A null entry is skipped before any view or listener is set.
        if(modal == null){
            return;
        }
        LogUtils.d("position"+list.get(position)+"");
        holder.product_name.setText(modal.getTitle());
        holder.product_price.setText(modal.getPrice());
        // Without a sales value the text is cleared, so a recycled row can't keep the previous
        // item's count.
        if(modal.getSales()!=null){
            holder.product_sales.setText("已售"+modal.getSales()+"单");
        }else{
            holder.product_sales.setText("");
        }
        LogUtils.d("cover:"+modal.getCover());
        // The picture address is the server file host with the cover path appended. For example,
        // cover "a.jpg" gives the host followed by "a.jpg".
        if(modal.getCover()!=null){
            Picasso.with(context).load(Constant.SERVER_FILE_HOST+modal.getCover()).into(holder.product_image);
        }else{
            // A reused row drops the earlier item's picture, or its load still on the way.
            Picasso.with(context).cancelRequest(holder.product_image);
            holder.product_image.setImageResource(R.drawable.placeholder);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HistoryAdapter.this.onCallBack.onClick("");
            }
        });
        holder.ll_product.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,ProductHomeActivity.class);
                // NEW_TASK lets the start succeed even when context is not an Activity. CLEAR_TOP
                // reuses a ProductHomeActivity already in the task and closes the screens above
                // it.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("modal",modal);
                context.startActivity(intent);
            }
        });
    }
    @Override
    public int getItemCount() {
        // Reads list directly, so setdata must run once before the adapter is attached.
        return list.size();
    }
    public class ViewHolder extends RecyclerView.ViewHolder{
        private ImageView product_image;
        private TextView address;
        private TextView order_status;
        private TextView product_name;
        private TextView product_price;
        private TextView tv_close;
        private TextView tv_pay;
        private TextView product_sales;
        private LinearLayout ll_product;
        /**
         * Looks up each view once per inflated row, so later binds don't search the layout again.
         */
        public ViewHolder(View view) {
            super(view);
            ll_product = view.findViewById(R.id.ll_product);
            product_image = view.findViewById(R.id.product_image);
            product_sales = view.findViewById(R.id.product_sales);
            order_status = view.findViewById(R.id.order_status);
            product_name = view.findViewById(R.id.product_name);
            product_price = view.findViewById(R.id.product_price);

            address = view.findViewById(R.id.address);
            tv_close = view.findViewById(R.id.tv_close);
            tv_pay = view.findViewById(R.id.tv_pay);
        }
    }

    public interface OnCallBack{
        void onClick(String title);
    }
}
