/*
 * A bottom-anchored, full-width dialog whose single action, tv_back_home, closes it and then
 * passes QualityTestActivity.class to ActivityStack.finishActivityOfClass.
 */
package com.zero.xbzx.module.chat.page.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.zero.xbzx.R;
import com.zero.xbzx.common.activity.ActivityStack;
import com.zero.xbzx.module.chat.page.presenter.QualityTestActivity;

public class QualityJudgeCompleteDialog extends Dialog {

    public QualityJudgeCompleteDialog(@NonNull Context context) {
        super(context, R.style.DialogMenu);
        View view = getLayoutInflater().inflate(R.layout.dialog_quality_judge_complete_layout, null);
        // The inflated view has no parent to size it, so it is given full width and content height
        // here, and the window is then pinned to the bottom.
        setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The click handler is attached in onCreate because findViewById works only after the
        // content view is set in the constructor.
        findViewById(R.id.tv_back_home).setOnClickListener(this::onBackHomeClick);
    }

    private void onBackHomeClick(View v){
        // The dialog is dismissed first, and only then is the finish request for
        // QualityTestActivity made.
        dismiss();
        ActivityStack.getInstance().finishActivityOfClass(QualityTestActivity.class);
    }
}
