package com.zero.xbzx.ui.photopicker.event;

import com.zero.xbzx.ui.photopicker.entity.Photo;

/**
 * Asked before a photo's check mark toggles. isCheck and selectedItemCount describe the state
 * before the toggle; returning false keeps it unchanged.
 */
public interface OnItemCheckListener {
    boolean OnItemCheck(int position, Photo photo, boolean isCheck, int selectedItemCount);
}
