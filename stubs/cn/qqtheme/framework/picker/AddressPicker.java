// A small replacement of the AndroidPicker library (cn.qqtheme.framework), written for this project:
// only the members the app calls. A dialog with province/city/county wheels over the given list;
// "确定" hands the chosen entries to the listener (county null when hidden or absent).
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

import cn.qqtheme.framework.entity.City;
import cn.qqtheme.framework.entity.County;
import cn.qqtheme.framework.entity.Province;

public class AddressPicker {

    public interface OnAddressPickListener {
        void onAddressPicked(Province province, City city, County county);
    }

    private final Activity activity;
    private final ArrayList<Province> provinces;
    private boolean hideProvince;
    private boolean hideCounty;
    private String selectedProvince, selectedCity, selectedCounty;
    private OnAddressPickListener listener;
    private NumberPicker provinceWheel, cityWheel, countyWheel;

    public AddressPicker(Activity activity, ArrayList<Province> provinces) {
        this.activity = activity;
        this.provinces = provinces;
    }

    /** true: only the cities (and counties) of the selected (else the first) province are offered. */
    public void setHideProvince(boolean hideProvince) {
        this.hideProvince = hideProvince;
    }

    public void setHideCounty(boolean hideCounty) {
        this.hideCounty = hideCounty;
    }

    public void setOnAddressPickListener(OnAddressPickListener listener) {
        this.listener = listener;
    }

    public void setSelectedItem(String province, String city, String county) {
        selectedProvince = province;
        selectedCity = city;
        selectedCounty = county;
    }

    /**
     * The library shows its wheels in a popup pinned to the bottom of the screen and drawn with
     * its own wheel views, while this stub opens an ordinary centred AlertDialog whose columns are
     * platform NumberPickers.
     */
    public void show() {
        LinearLayout row = new LinearLayout(activity);
        provinceWheel = wheel(row, hideProvince);
        cityWheel = wheel(row, false);
        countyWheel = wheel(row, hideCounty);

        List<String> names = new ArrayList<>();
        int index = 0;
        for (Province p : provinces) {
            if (p.getAreaName() != null && p.getAreaName().equals(selectedProvince)) {
                index = names.size();
            }
            names.add(p.getAreaName());
        }
        fill(provinceWheel, names, index);
        fillCities(selectedCity, selectedCounty);
        provinceWheel.setOnValueChangedListener((p, o, n) -> fillCities(null, null));
        cityWheel.setOnValueChangedListener((p, o, n) -> fillCounties(null));

        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setView(row)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", (d, which) -> {
                    if (listener != null) {
                        City city = city();
                        listener.onAddressPicked(province(), city,
                                hideCounty || city == null ? null : at(city.getCounties(), countyWheel.getValue()));
                    }
                })
                .create();
        dialog.show();
    }

    private void fillCities(String selected, String selectedCountyName) {
        Province province = province();
        List<String> names = new ArrayList<>();
        int index = 0;
        if (province != null && province.getCities() != null) {
            for (City c : province.getCities()) {
                if (c.getAreaName() != null && c.getAreaName().equals(selected)) {
                    index = names.size();
                }
                names.add(c.getAreaName());
            }
        }
        fill(cityWheel, names, index);
        fillCounties(selectedCountyName);
    }

    private void fillCounties(String selected) {
        City city = city();
        List<String> names = new ArrayList<>();
        int index = 0;
        if (city != null && city.getCounties() != null) {
            for (County c : city.getCounties()) {
                if (c.getAreaName() != null && c.getAreaName().equals(selected)) {
                    index = names.size();
                }
                names.add(c.getAreaName());
            }
        }
        fill(countyWheel, names, index);
    }

    private Province province() {
        return at(provinces, provinceWheel.getValue());
    }

    private City city() {
        Province province = province();
        return province == null ? null : at(province.getCities(), cityWheel.getValue());
    }

    private static <T> T at(List<T> list, int index) {
        return list != null && index < list.size() ? list.get(index) : null;
    }

    private static void fill(NumberPicker wheel, List<String> names, int index) {
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(Math.max(0, names.size() - 1));
        wheel.setDisplayedValues(names.isEmpty() ? new String[]{""} : names.toArray(new String[0]));
        wheel.setValue(index);
    }

    private NumberPicker wheel(LinearLayout row, boolean hidden) {
        NumberPicker wheel = new NumberPicker(activity);
        wheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        wheel.setVisibility(hidden ? View.GONE : View.VISIBLE);
        row.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return wheel;
    }
}
