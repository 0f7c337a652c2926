/*
 * Read-only data holder: nothing in the class assigns name, phone or jmsg_name.
 */
package com.altero.www.modal;

import java.io.Serializable;

/**
 * The shop serving an order; jmsg_name is its chat user name.
 */
public class ShopModal implements Serializable {
    private String name;
    private String phone;
    private String jmsg_name;

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getJmsg_name() {
        return jmsg_name;
    }
}
