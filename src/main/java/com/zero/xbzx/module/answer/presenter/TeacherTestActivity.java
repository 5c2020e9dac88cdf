/*
 * Screen for the simulated answering test: it shows a TeacherTestResultView, reloads the subject
 * list on each onResume through an AnswerSubjectPresenter, and cancels that load in onDestroy. The
 * navigation icon just finishes the activity.
 */
package com.zero.xbzx.module.answer.presenter;

import android.os.Bundle;
import android.view.View;

import com.zero.xbzx.R;
import com.zero.xbzx.common.mvp.BaseActivity;
import com.zero.xbzx.common.mvp.databind.DataBinder;
import com.zero.xbzx.module.answer.delete.AnswerSubjectPresenter;
import com.zero.xbzx.module.answer.view.TeacherTestResultView;

/**
 * 答题模拟测试界面
 */
public class TeacherTestActivity extends BaseActivity {

    @Override
    protected Class<TeacherTestResultView> getViewDelegateClass() {
        return TeacherTestResultView.class;
    }

    @Override
    public DataBinder getDataBinder() {
        return createDataBinder();
    }

    /**
     * Builds a new AnswerSubjectPresenter on each call; the mBinder casts in onResume and
     * onDestroy assume this type.
     */
    public AnswerSubjectPresenter createDataBinder() {
        return new AnswerSubjectPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TeacherTestResultView) mViewDelegate).initViews();
    }

    @Override
    protected void bindEventListener() {
        ((TeacherTestResultView) mViewDelegate).setClickListeners(this::onViewClick, R.id.iv_navigate_icon);
    }

    private void onViewClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_navigate_icon) {
            finish();
        }
    }

    @Override
    public void onResume() {
        // Loads on every resume, so the subjects are fetched again each time the screen comes back
        // to the front.
        super.onResume();
        // 加载科目
        ((AnswerSubjectPresenter) mBinder).loadSubjects((TeacherTestResultView) mViewDelegate);
    }

    /**
     * Cancels any pending subject load before the base teardown runs.
     */
    @Override
    protected void onDestroy() {
        ((AnswerSubjectPresenter) mBinder).cancelLoad();
        super.onDestroy();
    }
}
