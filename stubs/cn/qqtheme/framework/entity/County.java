// A small replacement of the AndroidPicker library (cn.qqtheme.framework), written for this project:
// only the members the app calls. Filled by Gson from assets/city.json.
package cn.qqtheme.framework.entity;

public class County {
    private String areaName;

    public String getAreaName() {
        return areaName;
    }
}
