// A small replacement of the AndroidPicker library (cn.qqtheme.framework), written for this project:
// only the members the app calls. Filled by Gson from assets/city.json.
package cn.qqtheme.framework.entity;

import java.util.List;

public class City {
    private String areaName;
    private List<County> counties;

    public String getAreaName() {
        return areaName;
    }

    public List<County> getCounties() {
        return counties;
    }
}
