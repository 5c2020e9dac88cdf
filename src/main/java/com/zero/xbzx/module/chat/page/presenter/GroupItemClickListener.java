/*
 * Callback that reports an item id together with the group it concerns.
 */
package com.zero.xbzx.module.chat.page.presenter;

import com.zero.xbzx.api.chat.model.entities.AoGroup;

public interface GroupItemClickListener {
    void onItemClick(int itemId, AoGroup group);
}
