/*
 * Shows a list of orders in a RecyclerView, each with its product's title and cover, the paid
 * price, a creation day and a status label. setData copies the orders into a list the adapter
 * owns, and setOnCallBack must be set before rows are tapped. On each bind, the order state from 0
 * to 6 picks the status text and which action buttons and deposit label are visible. It also sets
 * what the buttons do: open a payment screen or ask MainService to cancel the order. Tapping the
 * row sends the position to the callback, and tapping the inner block opens OrderDataActivity.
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
import com.altero.www.activity.main.OrderDataActivity;
import com.altero.www.activity.main.YuYueActivity;
import com.altero.www.activity.main.ZhangDanActivity;
import com.altero.www.modal.FaBuModal;
import com.altero.www.modal.OrderModal;
import com.altero.www.service.MainService;
import com.altero.www.utils.Constant;
import com.altero.www.utils.LogUtils;
import com.altero.www.utils.common;

import java.util.ArrayList;
import java.util.List;

public class RecyclerviewOrderAdapter extends RecyclerView.Adapter<RecyclerviewOrderAdapter.ViewHolder> {
    private Context context;
    private List<OrderModal> data;
    private OnCallBack onCallBack;
    public void setOnCallBack(OnCallBack onCallBack) {
        this.onCallBack = onCallBack;
    }
    public RecyclerviewOrderAdapter(Context context){
        this.context = context;
    }
    /**
     * Copies the elements and does not notify the RecyclerView, so the caller must call a notify
     * method afterwards.
     */
    public void setData(List<OrderModal> list){
        if(data == null){
            data = new ArrayList<OrderModal>();
        }
        data.clear();
        data.addAll(list);
    }
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_order, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        OrderModal orderModal = data.get(position);
        // Each order must carry its product, because its title and cover are read without a check.
        final FaBuModal productModal = orderModal.getProductModal();
        // id and price are captured here so the button handlers built below use this order's
        // values.
        final String id = orderModal.getId();
        final String price = orderModal.getPay_price();
        holder.product_name.setText(productModal.getTitle());
        holder.product_price.setText(orderModal.getPay_price());
        // The stored time is in seconds. Multiplying by 1000L turns it into milliseconds using
        // long arithmetic, so it can't overflow int; for example, 86400 gives 86400000.
        holder.create_time.setText("创建时间："+ common.getTimeDay(orderModal.getCreate_time()*1000L));
        LogUtils.d("cover:"+productModal.getCover());
        // A cover given as the text "null" counts as no cover, the same as a missing one.
        if(productModal.getCover()!=null && !"null".equals(productModal.getCover())){
            Picasso.with(context).load(Constant.SERVER_FILE_HOST+productModal.getCover()).into(holder.product_image);
        }else{
            // A reused row drops the earlier order's picture, or its load still on the way.
            Picasso.with(context).cancelRequest(holder.product_image);
            holder.product_image.setImageResource(R.drawable.placeholder);
        }

        // Reset on every bind because holders are recycled; the states that hide it do so below.
        holder.yufujing.setVisibility(View.VISIBLE);
        // A state outside 0 to 6 matches no case, so the status text and buttons stay as the
        // holder last showed them.
        switch (orderModal.getOrder_state()){
            case 0:
                holder.order_status.setText("待支付预定金");
                holder.tv_pay.setVisibility(View.VISIBLE);
                holder.tv_pay.setText("去支付");
                // Opens YuYueActivity with the order's product under the "fabu" key.
                holder.tv_pay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context,YuYueActivity.class);
                        intent.putExtra("fabu", productModal);
                        context.startActivity(intent);
                    }
                });
                holder.tv_close.setVisibility(View.VISIBLE);
                holder.tv_close.setText("取消订单");
                holder.tv_close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancelling goes through MainService with the order id. The list here is
                        // not changed, so the new state only shows after the caller supplies fresh
                        // data.
                        Intent intent = new Intent(context, MainService.class);
                        intent.setAction("UserAction");
                        intent.putExtra("method", MainService.OrderCancelById);
                        intent.putExtra("id",id);
                        context.startService(intent);
                    }
                });
                break;
            case 1: //已预定待确认
                holder.order_status.setText("待确认");
                // INVISIBLE rather than GONE keeps the buttons' space, so the row layout doesn't
                // shift between states. Hidden views also take no taps, so listeners left from an
                // earlier bind can't fire.
                holder.tv_pay.setVisibility(View.INVISIBLE);
                holder.tv_close.setVisibility(View.INVISIBLE);
                break;
            case 2: //待服务
                holder.order_status.setText("待服务");
                holder.tv_pay.setVisibility(View.INVISIBLE);
                holder.tv_close.setVisibility(View.INVISIBLE);
                break;
            case 3: //服务中
                holder.order_status.setText("服务中");
                holder.tv_pay.setVisibility(View.INVISIBLE);
                holder.tv_close.setVisibility(View.INVISIBLE);
                holder.yufujing.setVisibility(View.INVISIBLE);
                break;
            case 4: //待支付
                holder.order_status.setText("待支付");

                holder.tv_pay.setVisibility(View.VISIBLE);
                holder.tv_pay.setText("去支付");
                holder.yufujing.setVisibility(View.INVISIBLE);
                holder.tv_pay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LogUtils.d("onclick");
                        // Opens ZhangDanActivity with the order id and the pay price captured at
                        // bind time.
                        Intent intent = new Intent(context, ZhangDanActivity.class);
                        intent.putExtra("id",id);
                        intent.putExtra("price",price);
                        context.startActivity(intent);
                    }
                });
                holder.tv_close.setVisibility(View.INVISIBLE);
                break;
            case 5: //待评价

                holder.order_status.setText("待评价");
                holder.tv_pay.setVisibility(View.VISIBLE);
                holder.tv_pay.setText("去评价");
                holder.yufujing.setVisibility(View.INVISIBLE);
                // Replaces any handler this recycled button got in state 0 or 4, so a tap here
                // does nothing.
                holder.tv_pay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                holder.tv_close.setVisibility(View.INVISIBLE);
                break;
            case 6: //已完成
                holder.yufujing.setVisibility(View.INVISIBLE);
                holder.order_status.setText("已完成");
                holder.tv_pay.setVisibility(View.INVISIBLE);
                holder.tv_close.setVisibility(View.VISIBLE);
                holder.tv_close.setText("关闭订单");
                // Replaces a cancel handler this recycled button may carry from state 0, so
                // tapping the close text does nothing.
                holder.tv_close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                break;
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the bound position as text; for example, position 3 gives "3".
                // setOnCallBack must have been called first.
                RecyclerviewOrderAdapter.this.onCallBack.onClick(String.valueOf(position));
            }
        });
        holder.ly_item_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, OrderDataActivity.class);
                // Reads the data at tap time using the bound position. OrderModal is passed as
                // a Serializable extra.
                intent.putExtra("data", data.get(position));
                context.startActivity(intent);
            }
        });
    }
    @Override
    public int getItemCount() {
        // setData must run before the adapter is attached, because data is read directly.
        return data.size();
    }
    public class ViewHolder extends RecyclerView.ViewHolder{
        private ImageView product_image;
        private TextView address;
        private TextView order_status;
        private TextView product_name;
        private TextView product_price;
        private TextView tv_close;
        private TextView tv_pay;
        /**
         * yufujing is shown in states 0 to 2 and hidden in states 3 to 6.
         */
        private TextView yufujing;
        private TextView create_time;
        private LinearLayout ly_item_order;
        /**
         * Finds each view once per inflated row so every later bind reuses it.
         */
        public ViewHolder(View view) {
            super(view);
            ly_item_order = view.findViewById(R.id.ly_item_order);
            product_image = view.findViewById(R.id.product_image);
            create_time = view.findViewById(R.id.create_time);
            order_status = view.findViewById(R.id.order_status);
            product_name = view.findViewById(R.id.product_name);
            product_price = view.findViewById(R.id.product_price);

            address = view.findViewById(R.id.address);
            tv_close = view.findViewById(R.id.tv_close);
            tv_pay = view.findViewById(R.id.tv_pay);
            yufujing = view.findViewById(R.id.yufujing);
        }
    }

    public interface OnCallBack{
        /**
         * position is the row index written as decimal text.
         */
        void onClick(String position);
    }
}
