/*
 * Subject-management screen for a teacher. TeacherSubjectDataBinder loads subjects into the
 * TeacherSubjectManagerFragment view in four cases: on every resume, on the view's refresh
 * callback, when the edit screen returns RESULT_OK, and on a "submitted_test_answer" bus event.
 * The auxiliary-tool button opens TeacherSubjectActivity in edit mode with request code 1001. On
 * the first visit, a guide overlay highlights that button 500 ms after onCreate. When launched
 * with is_register, every finish posts a "certification_finish" event.
 */
package com.zero.xbzx.module.usercenter.presenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zero.xbzx.AppInstance;
import com.zero.xbzx.R;
import com.zero.xbzx.common.activity.ActivityStack;
import com.zero.xbzx.common.eventbus.Event;
import com.zero.xbzx.common.eventbus.EventBus;
import com.zero.xbzx.common.eventbus.EventSubscriber;
import com.zero.xbzx.common.guideview.Guide;
import com.zero.xbzx.common.guideview.GuideBuilder;
import com.zero.xbzx.common.guideview.GuideHighlightStyle;
import com.zero.xbzx.common.mvp.BaseActivity;
import com.zero.xbzx.common.mvp.databind.DataBinder;
import com.zero.xbzx.common.prefs.SharedPrefsHelper;
import com.zero.xbzx.common.util.DensityUtil;
import com.zero.xbzx.module.login.presenter.teacher.TeacherSubjectActivity;
import com.zero.xbzx.module.usercenter.databind.TeacherSubjectDataBinder;
import com.zero.xbzx.module.usercenter.view.TeacherSubjectManagerFragment;

public class TeacherSubjectManagerActivity extends BaseActivity {
    private SubmittedAnswerSubscriber answerSubscriber;
    private boolean isRegister;
    private SharedPrefsHelper guidePrefs;

    public TeacherSubjectManagerActivity() {
        // Prefs are fetched in the constructor, so the field is set before onCreate calls
        // showGuideIfFirst.
        guidePrefs = SharedPrefsHelper.getInstance("guide_subject_settings");
    }

    @Override
    public DataBinder getDataBinder() {
        return createDataBinder();
    }

    public TeacherSubjectDataBinder createDataBinder() {
        return new TeacherSubjectDataBinder();
    }

    @Override
    protected Class<TeacherSubjectManagerFragment> getViewDelegateClass() {
        return TeacherSubjectManagerFragment.class;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to false, so only launches that set is_register to true make finish post the
        // certification event.
        isRegister = getIntent().getBooleanExtra("is_register", false);
        ((TeacherSubjectManagerFragment) mViewDelegate).initView(this::refreshData);
        answerSubscriber = new SubmittedAnswerSubscriber();
        EventBus.getInstance().register(answerSubscriber);

        showGuideIfFirst();
    }

    private void refreshData() {
        ((TeacherSubjectDataBinder) mBinder).loadSubjects((TeacherSubjectManagerFragment) mViewDelegate);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only this load is wrapped. An exception is printed and ignored, so the resume goes on.
        // After a RESULT_OK return from editing, Android calls onActivityResult before onResume,
        // so subjects load twice.
        try {
            ((TeacherSubjectDataBinder) mBinder).loadSubjects((TeacherSubjectManagerFragment) mViewDelegate);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // answerSubscriber is null only if onCreate never reached the line that creates it.
        if (answerSubscriber != null) {
            EventBus.getInstance().unregister(answerSubscriber);
        }
    }

    @Override
    public void finish() {
        // The event is posted from finish, not onDestroy, so it fires on every finish() call,
        // including the back icon. It does not fire when the system destroys the activity without
        // finish.
        if (isRegister) {
            EventBus.getInstance().post(new Event("certification_finish", true));
        }
        super.finish();
    }

    @Override
    protected void bindEventListener() {
        ((TeacherSubjectManagerFragment) mViewDelegate).setClickListeners(this::onClick,
                new int[]{R.id.iv_navigate_icon, R.id.tv_auxiliary_tool});
    }

    private void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_navigate_icon) {
            finish();
        } else if (id == R.id.tv_auxiliary_tool) {
            Intent intent = new Intent(this, TeacherSubjectActivity.class);
            intent.putExtra("is_edit", true);
            // 1001 must match the request code checked in onActivityResult.
            startActivityForResult(intent, 1001);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            ((TeacherSubjectDataBinder) mBinder).loadSubjects((TeacherSubjectManagerFragment) mViewDelegate);
        }
    }


    // 首次进入时显示新手引导
    public void showGuideIfFirst() {
        // The flag defaults to true and is cleared before the guide is scheduled. Even if the
        // overlay never shows, the guide is not offered again.
        if (guidePrefs.getBoolean("subject_ability", true)) {
            guidePrefs.putBoolean("subject_ability", false);
            scheduleGuide();
        }
    }

    public void scheduleGuide() {
        // Posting to the app-wide handler shows the overlay 500 ms later instead of during
        // onCreate.
        AppInstance.getInstance().getHandler().postDelayed(this::showGuideOverlay, 500);
    }

    private void showGuideOverlay() {
        GuideBuilder builder = new GuideBuilder();
        // The highlight has 8 dp corners and 1 dp padding. Neither auto-dismiss nor outside
        // touches close it; setCancelable(true) below is the way out.
        builder.setTargetView(R.id.tv_auxiliary_tool)
                .setAlpha(150)
                .setHighTargetCorner(DensityUtil.dp2px(8))
                .setHighTargetPadding(DensityUtil.dp2px(1))
                .setEnterAnimationId(android.R.anim.fade_in)
                .setExitAnimationId(android.R.anim.fade_out)
                .setAutoDismiss(false)
                .setOutsideTouchDismiss(false);
        builder.setGuideListener(new GuideBuilder.GuideListener() {
            @Override
            public void onShown() {
            }

            @Override
            public void onDismiss() {
            }
        });
        builder.setHighlightStyle(new GuideHighlightStyle());
        Guide guide = builder.build();
        guide.setCancelable(true);
        // The guide attaches to whichever activity ActivityStack reports as top when the delayed
        // callback runs.
        guide.show(ActivityStack.getInstance().getTopActivity());
    }


    private class SubmittedAnswerSubscriber extends EventSubscriber {

        @Override
        public void onEvent(Event event) {

            // Any non-null event with this tag reloads the subjects; its contents are not read.
            if (event == null) {
                return;
            }
            ((TeacherSubjectDataBinder) mBinder).loadSubjects((TeacherSubjectManagerFragment) mViewDelegate);
        }

        @Override
        public String getTag() {
            return "submitted_test_answer";
        }
    }
}
