/*
 * A plain holder for one function item. The id and name are fixed, while the icon and enabled flag
 * can change, so a caller can restyle or grey out an item and then refresh AppsAdapter.
 */
package com.zero.xbzx.ui.chatview.keyboard.data;

import android.support.annotation.DrawableRes;

/**
 * One function of the chat "more" panel. The id is what the click listener receives.
 */
public class AppBean {
    /**
     * Passed to the click listener and used as the grid item id.
     */
    private final int id;
    private int icon;
    private final String funcName;
    private boolean enable;

    public AppBean(int id, @DrawableRes int icon, String funcName, boolean enable) {
        this.id = id;
        this.icon = icon;
        this.funcName = funcName;
        this.enable = enable;
    }

    public int getId() {
        return id;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(@DrawableRes int icon) {
        this.icon = icon;
    }

    public String getFuncName() {
        return funcName;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }
}
