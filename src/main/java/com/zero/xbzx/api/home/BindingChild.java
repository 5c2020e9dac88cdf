/*
 * Mutable bean with a getter and setter for each of its four string fields, plus a fixed
 * serialVersionUID for its Serializable form.
 */
package com.zero.xbzx.api.home;

import java.io.Serializable;

/**
 * A child bound to the parent account. isSelected is local UI state only.
 */
public class BindingChild implements Serializable {
    private static final long serialVersionUID = 1L;
    private String childname;
    private String nickname;
    private String avatar;
    private String remark;

    public String getChildname() {
        return childname;
    }

    public void setChildname(String childname) {
        this.childname = childname;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * Marked transient, so Java serialization skips it and it reads false after deserializing.
     * Gson also skips transient fields by default.
     */
    public transient boolean isSelected;
}
