/*
 * Shows an address form prefilled from the UserAddressModal passed in the intent, lets the user
 * pick a province, city and county and toggle the default flag, and on submit checks the fields
 * and hands the modal to MainService. onCreate wires the title bar, then finds views and sets
 * listeners in initView, and only then fills them in initViewData, which needs those views already
 * looked up. The single modal instance is shared by every handler and edited in place.
 */
package com.altero.www.activity.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.qqtheme.framework.entity.City;
import cn.qqtheme.framework.entity.County;
import cn.qqtheme.framework.entity.Province;

import com.altero.www.BaseApplication;
import com.altero.www.R;
import com.altero.www.modal.UserAddressModal;
import com.altero.www.picker.AddressPickTask;
import com.altero.www.service.MainService;
import com.altero.www.utils.LogUtils;

/**
 * Adds or edits one address passed in under the "modal" extra. Name, phone and address are copied
 * from the fields on submit; area and default flag are written to the modal as soon as the user
 * changes them.
 */
public class UserAddressUpdateActivity extends AppCompatActivity {

    private RelativeLayout common_top_back;
    /**
     * Deserialized from the launching intent; every listener reads and writes this same object,
     * and submit sends it whole to the service.
     */
    private UserAddressModal modal;
    private TextView submit;
    private EditText name, phone, address;
    private RelativeLayout area;
    private ImageView open_close;
    /**
     * Application context set in initView, used for the toasts and for building the service
     * intent.
     */
    private Context mContext;
    private TextView tv_area;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_address_update);
        BaseApplication.addDestoryActivity(this, "UserAddressUpdateActivity");
        modal = (UserAddressModal) getIntent().getSerializableExtra("modal");
        LogUtils.d("onCreate id:"+modal.getId());
        LogUtils.d("name:"+modal.getName()+" phone:"+modal.getPhone());
        initTitle();
        initView();
        // Must run after initView, since it writes into the views that initView looks up.
        initViewData();
    }

    private void initViewData() {
        if (modal==null){
            LogUtils.d("modal为空");
            return;
        }
        LogUtils.d("name1:"+modal.getName()+" phone1:"+modal.getPhone());
        name.setText(modal.getName());
        phone.setText(modal.getPhone());
        address.setText(modal.getAddress());
        tv_area.setText(modal.getArea());
        // Only 1 shows the on icon; any other value shows off.
        if (modal.getIs_default()==1){
            open_close.setImageResource(R.mipmap.ic_on);
        }else{
            open_close.setImageResource(R.mipmap.ic_off);
        }

    }

    private void initView() {
        mContext = getApplicationContext();
        name = (EditText) findViewById(R.id.name);
        phone = (EditText) findViewById(R.id.phone);
        address = (EditText) findViewById(R.id.address);
        tv_area = (TextView) findViewById(R.id.tv_area);
        area = (RelativeLayout) findViewById(R.id.area);
        area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAddressPicker();
            }
        });
        open_close = (ImageView) findViewById(R.id.open_close);
        open_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the modal between 0 and 1 and swaps the icon to match; a value other than
                // 0 or 1 is left as is, so the tap does nothing.
                if (modal.getIs_default() == 0) {
                    open_close.setImageResource(R.mipmap.ic_on);
                    modal.setIs_default(1);
                } else if (modal.getIs_default() == 1) {
                    open_close.setImageResource(R.mipmap.ic_off);
                    modal.setIs_default(0);
                }
            }
        });
        submit = (TextView) findViewById(R.id.submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in form order and stop at the first failure, so only one toast shows
                // per tap; blank or whitespace-only input counts as empty.
                if ("".equals(name.getText().toString().trim())) {
                    Toast.makeText(mContext, "请填写联系人姓名", Toast.LENGTH_LONG).show();
                    return;
                }
                if ("".equals(phone.getText().toString().trim())) {
                    Toast.makeText(mContext, "请填写手机号码", Toast.LENGTH_LONG).show();
                    return;
                }
                // Area is checked on the modal rather than on the label, so an area already stored
                // in the passed modal passes without opening the picker; only null fails.
                if (modal.getArea() == null) {
                    Toast.makeText(mContext, "请选择所在地区", Toast.LENGTH_LONG).show();
                    return;
                }
                if ("".equals(address.getText().toString().trim())) {
                    Toast.makeText(mContext, "请填写详细地址", Toast.LENGTH_LONG).show();
                    return;
                }
                // Text fields are copied into the modal, trimmed, only after every check passes;
                // area and default flag are already in it.
                modal.setName(name.getText().toString().trim());
                modal.setPhone(phone.getText().toString().trim());
                modal.setAddress(address.getText().toString().trim());
                // The service gets action "userAction", method 31 (add) for a new, id-less modal,
                // else 32 (edit), and the whole modal. The screen finishes at once without waiting
                // for a result.
                Intent intent = new Intent(UserAddressUpdateActivity.this.mContext, MainService.class);
                intent.setAction("userAction");
                intent.putExtra("method", modal.getId() == 0 ? MainService.UserAddressAdd : MainService.UserAddressUpdateById);
                intent.putExtra("modal", modal);
                UserAddressUpdateActivity.this.startService(intent);
                UserAddressUpdateActivity.this.finish();
            }
        });
    }

    private void initTitle() {
        common_top_back = (RelativeLayout) findViewById(R.id.common_top_back);
        common_top_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserAddressUpdateActivity.this.finish();
            }
        });
    }

    public void onAddressPicker() {
        AddressPickTask task = new AddressPickTask(this);
        // Neither level is hidden, so the picker offers province, city and county, matching the
        // three values the callback receives.
        task.setHideProvince(false);
        task.setHideCounty(false);
        task.setCallback(new AddressPickTask.Callback() {
            @Override
            public void onAddressInitFailed() {
                // On load failure only a log line is written; the label and the modal keep their
                // old area.
                LogUtils.d("数据初始化失败");
            }

            @Override
            public void onAddressPicked(Province province, City city, County county) {
                // The label shows only city and county joined by " - ", while the modal stores
                // province, city and county run together with no separator; for picks P, C, X the
                // label reads "C - X" and the area becomes "PCX".
                tv_area.setText(city.getAreaName() + " - " + county.getAreaName());
                LogUtils.d("选择城市：" + province.getAreaName() + " " + city.getAreaName());
                modal.setArea(province.getAreaName() + city.getAreaName() + county.getAreaName());
            }
        });
        // The three names are the picker's initial selection, in province, city, county order.
        task.execute("浙江省", "杭州市", "余杭区");
    }
}
