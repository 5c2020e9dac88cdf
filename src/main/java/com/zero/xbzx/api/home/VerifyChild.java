package com.zero.xbzx.api.home;

import com.zero.xbzx.api.chat.model.entities.SysUser;

/**
 * Reply of a child verification: the child's account and a one-time bind ticket.
 */
public class VerifyChild {
    private SysUser sysUser;
    private String ticket;

    public SysUser getSysUser() {
        return sysUser;
    }

    public String getTicket() {
        return ticket;
    }
}
