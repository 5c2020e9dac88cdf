/*
 * View delegate that inflates the subject-editing layout; initViews, which EditSubjectActivity
 * calls after creation, does no work.
 */
package com.zero.xbzx.module.certification.page.view;

import com.zero.xbzx.R;
import com.zero.xbzx.common.mvp.base.BaseViewDelegate;

public class EditSubjectView extends BaseViewDelegate {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit_subject;
    }


    public void initViews() {
    }
}
