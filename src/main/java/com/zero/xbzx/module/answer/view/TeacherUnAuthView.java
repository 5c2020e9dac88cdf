/*
 * Supplies only the layout for the teacher un-auth screen; it binds no views and holds no state.
 */
package com.zero.xbzx.module.answer.view;

import com.zero.xbzx.R;
import com.zero.xbzx.common.mvp.base.BaseViewDelegate;

public class TeacherUnAuthView extends BaseViewDelegate {


    public TeacherUnAuthView() {
        super();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_teacher_un_auth_layout;
    }

}
