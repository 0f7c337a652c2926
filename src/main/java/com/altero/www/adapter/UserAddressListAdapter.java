/*
 * Lists a user's saved addresses through a BaseAdapter. Each row shows name, phone, area with
 * street, and a marker for the default address. The constructor and setdata both copy the given
 * list into the adapter's own list, and setdata also refreshes the view. Each row's edit block
 * opens UserAddressUpdateActivity with that address. Its delete block asks for confirmation in a
 * DialogConfirm before asking MainService to delete the address by id.
 */
package com.altero.www.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altero.www.R;
import com.altero.www.activity.user.UserAddressUpdateActivity;
import com.altero.www.modal.UserAddressModal;
import com.altero.www.service.MainService;
import com.altero.www.utils.LogUtils;
import com.altero.www.view.DialogConfirm;

import java.util.ArrayList;
import java.util.List;

public class UserAddressListAdapter extends BaseAdapter {
    public Context context;
    public List<UserAddressModal> list;
    public UserAddressListAdapter(Context context, List<UserAddressModal>list){
        this.context = context;
        // list is always null at this point in a new adapter, so a fresh list is made and filled
        // from the argument.
        if(this.list==null){
            this.list = new ArrayList<UserAddressModal>();
        }
        this.list.clear();
        this.list.addAll(list);
    }
    /**
     * Unlike the constructor, it notifies right away, so the list view redraws with the new
     * addresses.
     */
    public void setdata(List<UserAddressModal> list){
        this.list.clear();
        this.list.addAll(list);
        notifyDataSetChanged();
    }
    /**
     * Returns the live list, and edits through it show only after notifyDataSetChanged.
     */
    public List<UserAddressModal> getData(){
        return this.list;
    }
    @Override
    public int getCount() {
        return this.list.size();
    }
    @Override
    public UserAddressModal getItem(int position) {
        return this.list.get(position);
    }
    @Override
    public long getItemId(int position) {
        return 0;
    }
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        View viewitem = view;
        // Reuses the recycled row when one is given and inflates only when none exists. Views are
        // looked up again on each call.
        if (viewitem == null) {
            viewitem = LayoutInflater.from(context).inflate(R.layout.activity_user_address_item, null);
        }
        TextView tv_consignee = viewitem.findViewById(R.id.tv_consignee);
        TextView tv_consignee_phone = viewitem.findViewById(R.id.tv_consignee_phone);
        TextView tv_moren = viewitem.findViewById(R.id.tv_moren);
        TextView tv_consignee_address = viewitem.findViewById(R.id.tv_consignee_address);
        RelativeLayout rl_address_item = viewitem.findViewById(R.id.rl_address_item);
        LinearLayout ll_update_address = viewitem.findViewById(R.id.ll_update_address);
        LinearLayout ll_del_address = viewitem.findViewById(R.id.ll_del_address);
        final UserAddressModal modal = list.get(position);
        tv_consignee.setText(modal.getName());
        tv_consignee_phone.setText(modal.getPhone());
        // Area and street are joined by one space; for example, area "X" and address "Y" give "X
        // Y".
        tv_consignee_address.setText(modal.getArea()+" "+modal.getAddress());
        // Only an is_default of exactly 1 marks the row. Any other value clears the marker, so a
        // reused row loses it.
        if(modal.getIs_default()==1){
            tv_moren.setText("[默认地址]");
        }else{
            tv_moren.setText("");
        }
        ll_update_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.d("name:"+modal.getName()+" phone:"+modal.getPhone());
                Intent intent = new Intent(context, UserAddressUpdateActivity.class);
                intent.putExtra("modal",modal);
                context.startActivity(intent);
            }
        });
        ll_del_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowDialogDel(modal.getId());
            }
        });
        return viewitem;
    }

    /**
     * Deletion waits for the positive button. The list here is not changed, so the row stays until
     * setdata is called with fresh data.
     */
    private void ShowDialogDel(final int address_id){
        DialogConfirm.Builder builder = new DialogConfirm.Builder(context);
        builder.setTitle("确定要删除该地址吗？");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(context, MainService.class);
                intent.setAction("userAction");
                intent.putExtra("method", MainService.UserAddressDeleteById);
                // The id goes in as an int extra.
                intent.putExtra("id",address_id);
                context.startService(intent);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
}
