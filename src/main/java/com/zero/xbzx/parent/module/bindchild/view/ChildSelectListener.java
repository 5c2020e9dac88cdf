/*
 * Callback that receives the child chosen in the avatar gallery.
 */
package com.zero.xbzx.parent.module.bindchild.view;

import com.zero.xbzx.api.home.BindingChild;

public interface ChildSelectListener {
    void onSelected(BindingChild child);
}
