package com.zero.xbzx.module.login.model;

/**
 * Reply of register / social bind: the account and a one-time login ticket.
 */
public class RegisterResponse {
    private UserInfo userInfo;
    private String ticket;

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public String getTicket() {
        return ticket;
    }

    @Override
    public String toString() {
        return "RegisterResponse{userInfo=" + userInfo + ", ticket=" + (ticket == null ? "null" : "***") + '}';
    }
}
