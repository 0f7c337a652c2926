/*
 * Shows FaBuModal items as product rows with title, price, optional sales count and cover in a
 * RecyclerView. setdata copies the items into a list the adapter owns without notifying, and
 * setOnCallBack must be set before taps. A tap on the whole row sends empty text to the callback.
 * A tap on the inner product block opens ProductHomeActivity with that item.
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

public class RecyclerviewProductAdapter extends RecyclerView.Adapter<RecyclerviewProductAdapter.ViewHolder> {
    private Context context;
    private List<FaBuModal> list;
    private OnCallBack onCallBack;
    /**
     * Required before any row is tapped, because the row handler calls it without a check.
     */
    public void setOnCallBack(OnCallBack onCallBack) {
        this.onCallBack = onCallBack;
    }
    public RecyclerviewProductAdapter(Context context){
        this.context = context;
    }
    /**
     * Copies the elements, so later changes to the caller's list don't reach the adapter. The
     * caller must notify the RecyclerView afterwards.
     */
    public void setdata(List<FaBuModal> list){
        if(this.list == null){
            this.list = new ArrayList<FaBuModal>();
        }
        this.list.clear();
        this.list.addAll(list);
    }
    /**
     * Returns the live list, not a copy.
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
        // Entries must not be null, because every field is read without a check.
        final FaBuModal modal = list.get(position);
        holder.product_name.setText(modal.getTitle());
        holder.product_price.setText(modal.getPrice());
        // Cleared when missing so a recycled row never shows the previous item's count.
        if(modal.getSales()!=null){
            holder.product_sales.setText("已售"+modal.getSales()+"单");
        }else{
            holder.product_sales.setText("");
        }
        LogUtils.d("cover:"+modal.getCover());
        // The address is the server file host followed by the cover path. For example, cover
        // "b.png" gives the host followed by "b.png".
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
                RecyclerviewProductAdapter.this.onCallBack.onClick("");
            }
        });
        holder.ll_product.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started without FLAG_ACTIVITY_NEW_TASK, so context needs to be an Activity for
                // startActivity to succeed.
                Intent intent = new Intent(context,ProductHomeActivity.class);
                intent.putExtra("modal",modal);
                context.startActivity(intent);
            }
        });
    }
    @Override
    public int getItemCount() {
        // setdata must run before the adapter is attached, because list is read directly.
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
         * Finds each view once per inflated row so binds reuse them.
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
