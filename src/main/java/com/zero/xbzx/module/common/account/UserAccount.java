/*
 * Plain data holder for one user: a boxed Long id that can be null, a nickname and an int role
 * code. It is filled either through the three-argument constructor or through the setters after
 * the empty constructor, and it has no validation or other logic.
 */
package com.zero.xbzx.module.common.account;

/**
 * 用户数据模型类
 */

public class UserAccount {
    /**
     * 用户id
     */
    private Long userId;
    /**
     * 昵称
     */
    private String nickname;
    /**
     * 角色
     */
    private int role;

    public UserAccount() {
    }

    public UserAccount(Long userId, String nickname, int role) {
        this.userId = userId;
        this.nickname = nickname;
        this.role = role;
    }


    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }
}
