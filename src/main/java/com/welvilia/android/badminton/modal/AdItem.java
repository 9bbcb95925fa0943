/*
 * Holds one ad entry: two icon strings and a target URL. They are set only through the constructor
 * and read through getters, with no setters.
 */
package com.welvilia.android.badminton.modal;

public class AdItem {
    private String icon;
    private String landIcon;
    private String url;

    public String getIcon() {
        return icon;
    }

    public String getUrl() {
        return url;
    }

    public AdItem(String icon, String landIcon, String url) {
        super();
        this.icon = icon;
        this.landIcon = landIcon;
        this.url = url;
    }

    public String getLandIcon() {
        return landIcon;
    }

}
