/*
 * Plain data holder for one published service, with getters, setters and a nested category.
 */
package com.altero.www.modal;

import java.io.Serializable;

/**
 * A published service. cover is a path under Constant.SERVER_FILE_HOST.
 */
public class FaBuModal implements Serializable {
    /**
     * user_id and class_id are ints here, while UserModal keeps class_id as a String.
     */
    private int user_id;
    private int class_id;
    private String title;
    private String content;
    private String cover;
    /**
     * price and sales are kept as text; nothing here parses them.
     */
    private String price;
    private String sales;
    /**
     * Serializing this object also serializes menu, which works because MenuModal is Serializable
     * too.
     */
    private MenuModal menu;

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public int getClass_id() {
        return class_id;
    }

    public void setClass_id(int class_id) {
        this.class_id = class_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getPrice() {
        return price;
    }

    public String getSales() {
        return sales;
    }

    /**
     * menu can be set but has no getter in this class.
     */
    public void setMenu(MenuModal menu) {
        this.menu = menu;
    }
}
