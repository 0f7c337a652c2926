/*
 * Data holder for a category tree: each node keeps an id, title, icon and the list of its child
 * nodes.
 */
package com.altero.www.modal;

import java.io.Serializable;
import java.util.List;

/**
 * A service category; child_list holds its sub-categories (filled from the server's "classes").
 */
public class MenuModal implements Serializable {
    private int id;
    private String title;
    private String icon;
    /**
     * Nesting has no fixed depth; serializing a node carries its whole subtree, and the list
     * itself must be a serializable type such as ArrayList.
     */
    private List<MenuModal> child_list;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIcon() {
        return icon;
    }

    public List<MenuModal> getChild_list() {
        return child_list;
    }

    public void setChild_list(List<MenuModal> child_list) {
        this.child_list = child_list;
    }
}
