/*
 * Supplies BaseActivity with an EditSubjectBinder and the EditSubjectView delegate class, then in
 * onCreate initialises the view and passes it to the binder.
 */
package com.zero.xbzx.module.certification.page.presenter;

import android.os.Bundle;

import com.zero.xbzx.common.mvp.BaseActivity;
import com.zero.xbzx.common.mvp.databind.DataBinder;
import com.zero.xbzx.module.certification.page.binder.EditSubjectBinder;
import com.zero.xbzx.module.certification.page.view.EditSubjectView;

public class EditSubjectActivity extends BaseActivity {
    @Override
    public DataBinder getDataBinder() {
        // Each call builds a new binder, so callers should not expect the same instance twice.
        return createBinder();
    }

    @Override
    protected Class<EditSubjectView> getViewDelegateClass() {
        return EditSubjectView.class;
    }

    public EditSubjectBinder createBinder() {
        return new EditSubjectBinder();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before the casts below, which read mViewDelegate and mBinder from BaseActivity
        // and hold only if those came from getViewDelegateClass and getDataBinder.
        super.onCreate(savedInstanceState);

        ((EditSubjectView) mViewDelegate).initViews();

        ((EditSubjectBinder) mBinder).bindView((EditSubjectView) mViewDelegate);

    }
}
