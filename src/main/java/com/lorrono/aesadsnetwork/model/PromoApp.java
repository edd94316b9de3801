package com.lorrono.aesadsnetwork.model;

/**
 * One promoted app from the promo list: its title, its icon URI and the package its store page is for.
 */
public class PromoApp {
    public String title;
    public String iconUrl;
    public String packageName;

    public PromoApp(String title, String iconUrl, String packageName) {
        this.title = title;
        this.iconUrl = iconUrl;
        this.packageName = packageName;
    }
}
