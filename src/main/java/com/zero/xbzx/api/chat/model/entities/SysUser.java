package com.zero.xbzx.api.chat.model.entities;

/**
 * Public part of a user account (the sysUser object of user replies).
 */
public class SysUser {
    private String username;
    private String nickname;
    private String avatar;

    public String getUsername() {
        return username;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }
}
