package com.dorratro.book.animals.dialog;

/**
 * One tile of MoreDialogFragment: its store link, an optional remote icon, the package it stands
 * for, its caption and an optional bundled icon resource.
 */
public class CrossMarketingEntity {

    private String mStoreUrl;
    private String mIconUrl;
    private String mPackageName;
    private String mName;
    private int mIconRes;

    public CrossMarketingEntity(String storeUrl, String iconUrl, String packageName, String name) {
        mStoreUrl = storeUrl;
        mIconUrl = iconUrl;
        mPackageName = packageName;
        mName = name;
    }

    public CrossMarketingEntity(String storeUrl, String iconUrl, String packageName, String name, int iconRes) {
        this(storeUrl, iconUrl, packageName, name);
        mIconRes = iconRes;
    }

    public String getStoreUrl() {
        return mStoreUrl;
    }

    public String getIconUrl() {
        return mIconUrl;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public String getName() {
        return mName;
    }

    public int getIconRes() {
        return mIconRes;
    }
}
