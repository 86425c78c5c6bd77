package com.brivalin.model;

/**
 * A drawer menu entry: its title and icon resource.
 */
public class NavDrawerItemModel {

    private String title;
    private int icon;

    public NavDrawerItemModel(String title, int icon) {
        this.title = title;
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }
}
