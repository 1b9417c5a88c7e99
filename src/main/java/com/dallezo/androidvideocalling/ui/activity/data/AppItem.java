/*
 * Mutable holder for one entry: a full name, a package name string and a Drawable icon. Each
 * getter returns exactly what the constructor or the matching setter last stored.
 */
package com.dallezo.androidvideocalling.ui.activity.data;

import android.graphics.drawable.Drawable;

public class AppItem
{
    private String fullName;
    private String packegeName;
    private Drawable icon;

    /**
     * Stores the three values as given with no null checks, so a null passed here comes back
     * unchanged from the getter.
     */
    public AppItem(String fullName, String packegeName, Drawable icon)
    {
        this.fullName = fullName;
        this.packegeName = packegeName;
        this.icon = icon;
    }

    public String getFullName()
    {
        return fullName;
    }

    public void setFullName(String fullName)
    {
        this.fullName = fullName;
    }

    public String getPackegeName()
    {
        return packegeName;
    }

    public void setPackegeName(String packegeName)
    {
        this.packegeName = packegeName;
    }

    public Drawable getIcon()
    {
        return icon;
    }

    public void setIcon(Drawable icon)
    {
        this.icon = icon;
    }
}
