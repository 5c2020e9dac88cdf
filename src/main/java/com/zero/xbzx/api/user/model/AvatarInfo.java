package com.zero.xbzx.api.user.model;

/**
 * Cached avatar URL of a user; userId is the key, so insertOrReplace keeps one row per user.
 * Stored by greenDAO (see the DAO of the same name in greendao.gen); the all-fields
 * constructor follows the column order.
 */
public class AvatarInfo {
    private String userId;
    private String userAvatar;

    public AvatarInfo() {
    }

    public AvatarInfo(String userId, String userAvatar) {
        this.userId = userId;
        this.userAvatar = userAvatar;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }
}
