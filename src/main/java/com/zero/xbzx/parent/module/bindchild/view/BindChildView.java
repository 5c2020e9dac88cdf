/*
 * View delegate for the bind-child screen, supplying only its layout.
 */
package com.zero.xbzx.parent.module.bindchild.view;

import com.zero.xbzx.common.mvp.base.BaseViewDelegate;
import com.zero.xbzx.parent.R;

public class BindChildView extends BaseViewDelegate {
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_bind_child;
    }

}
