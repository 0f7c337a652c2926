/*
 * Read-only data holder: the class offers a getter for cover and never assigns it.
 */
package com.altero.www.modal;

/**
 * A home page banner; cover is a path under Constant.SERVER_FILE_HOST.
 */
public class BannerModal {
    private String cover;

    public String getCover() {
        return cover;
    }
}
