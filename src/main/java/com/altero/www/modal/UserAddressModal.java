/*
 * Data holder for one saved address; every field but id has a setter.
 */
package com.altero.www.modal;

import java.io.Serializable;

/**
 * A service address of the user; is_default 1 marks the default one.
 */
public class UserAddressModal implements Serializable {
    /**
     * No setter, so the id is never changed through this class.
     */
    private int id;
    private String name;
    private String phone;
    private String address;
    private String area;
    /**
     * An int flag rather than a boolean: 1 is the default address, and 0 or any other value is
     * not.
     */
    private int is_default;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public int getIs_default() {
        return is_default;
    }

    public void setIs_default(int is_default) {
        this.is_default = is_default;
    }
}
