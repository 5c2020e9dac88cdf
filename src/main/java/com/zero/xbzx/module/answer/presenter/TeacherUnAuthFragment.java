/*
 * Page shown to a teacher who is not yet certified, with three buttons. One opens
 * JoinTeacherActivity to start certification. The other two both open WebViewActivity with the
 * extra "intent_key_for_web_view" set to "history".
 */
package com.zero.xbzx.module.answer.presenter;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.zero.xbzx.R;
import com.zero.xbzx.common.mvp.BaseFragment;
import com.zero.xbzx.common.mvp.databind.DataBinder;
import com.zero.xbzx.module.answer.view.TeacherUnAuthView;
import com.zero.xbzx.module.certification.page.presenter.JoinTeacherActivity;
import com.zero.xbzx.module.usercenter.h5.WebViewActivity;

public class TeacherUnAuthFragment extends BaseFragment<TeacherUnAuthView, DataBinder> {

    @Override
    protected Class<TeacherUnAuthView> getViewDelegateClass() {
        return TeacherUnAuthView.class;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    protected void bindEventListener() {
        // Only these three ids are sent to onViewClick; other views get no click handling here.
        viewDelegate.setClickListeners(this::onViewClick, R.id.tv_to_certifi, R.id.tv_look_history, R.id.tv_see_more);
    }

    private void onViewClick(View v) {
        int i = v.getId();
        if (i == R.id.tv_to_certifi) {
            // 跳转到认证页面
            startActivity(new Intent(getContext(), JoinTeacherActivity.class));
        } else if (i == R.id.tv_look_history) {
            // 跳转到历史页面
            Intent guideIntent = new Intent(getContext(), WebViewActivity.class);
            // WebViewActivity chooses its page from this extra key.
            guideIntent.putExtra("intent_key_for_web_view", "history");
            startActivity(guideIntent);
        } else if (i == R.id.tv_see_more) {
            // 跳转到更多页面
            Intent guideIntent = new Intent(getContext(), WebViewActivity.class);
            // Uses the same "history" value as the history button, so both buttons start
            // WebViewActivity with identical extras.
            guideIntent.putExtra("intent_key_for_web_view", "history");
            startActivity(guideIntent);

        }
    }
}
