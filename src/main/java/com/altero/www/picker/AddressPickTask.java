/*
 * Reads the region list off the UI thread and then opens an address picker on the UI thread.
 * doInBackground stores the three preselect names and parses the asset into a list, turning any
 * read or parse error into an empty list. onPostExecute then either builds and shows the picker
 * with the hide flags and callback, or reports failure through the callback. The setters' values
 * are read only in onPostExecute, so they take effect only if called before the task finishes.
 */
package com.altero.www.picker;

import android.app.Activity;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.altero.www.utils.LogUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;

import cn.qqtheme.framework.entity.City;
import cn.qqtheme.framework.entity.County;
import cn.qqtheme.framework.entity.Province;
import cn.qqtheme.framework.picker.AddressPicker;

/**
 * Loads the province/city/county list from assets city.json in the background, then shows the
 * address picker. execute() takes the names to preselect: province, city, county.
 */
public class AddressPickTask extends AsyncTask<String, Void, ArrayList<Province>> {
    private Activity activity;
    private Callback callback;
    private String selectedProvince, selectedCity, selectedCounty;
    private boolean hideProvince = false;
    private boolean hideCounty = false;

    public AddressPickTask(Activity activity) {
        this.activity = activity;
    }

    public void setHideProvince(boolean hideProvince) {
        this.hideProvince = hideProvince;
    }

    public void setHideCounty(boolean hideCounty) {
        this.hideCounty = hideCounty;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    protected ArrayList<Province> doInBackground(String... params) {
        // Only the first three arguments are used; passing fewer throws
        // ArrayIndexOutOfBoundsException in the background.
        selectedProvince = params[0];
        selectedCity = params[1];
        selectedCounty = params[2];
        ArrayList<Province> data = new ArrayList<>();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(activity.getAssets().open("city.json"), "UTF-8"));
            ArrayList<Province> list = new Gson().fromJson(reader, new TypeToken<ArrayList<Province>>() {
            }.getType());
            reader.close();
            // If the file holds the literal null, fromJson gives null and addAll throws; the catch
            // below turns that, like any other failure, into an empty list.
            data.addAll(list);
        } catch (Exception e) {
            LogUtils.d("city.json 读取出错:" + e.getMessage());
        }
        return data;
    }

    @Override
    protected void onPostExecute(ArrayList<Province> result) {
        // An empty list means the data could not be read; the picker is not shown then.
        if (result.size() > 0) {
            AddressPicker picker = new AddressPicker(activity, result);
            picker.setHideProvince(hideProvince);
            picker.setHideCounty(hideCounty);
            picker.setSelectedItem(selectedProvince, selectedCity, selectedCounty);
            // callback must be set before the task finishes: the failure branch calls it directly.
            picker.setOnAddressPickListener(callback);
            picker.show();
        } else {
            callback.onAddressInitFailed();
        }
    }

    /**
     * onAddressPicked gets a null county when the county column is hidden.
     */
    public interface Callback extends AddressPicker.OnAddressPickListener {

        void onAddressInitFailed();

    }
}
