/*
 * Shows the messages of one group on a quality-check screen, with a top-right menu and dialogs for
 * judging, completion and order details. initViews stores the group and creates the list and
 * adapter that the other methods rely on, so it must run first. The menu sends help and report
 * clicks to the caller's GroupItemClickListener as codes 1 and 2, together with the group.
 * showCompleteDialog sets the finished flag, which only ever goes from false to true and is read
 * through isFinished.
 */
package com.zero.xbzx.module.chat.page.question;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zero.xbzx.R;
import com.zero.xbzx.api.chat.model.entities.AoGroup;
import com.zero.xbzx.api.chat.model.message.AoMessage;
import com.zero.xbzx.api.question.model.ReviewGroup;
import com.zero.xbzx.common.activity.ActivityStack;
import com.zero.xbzx.common.mvp.base.BaseViewDelegate;
import com.zero.xbzx.common.util.DensityUtil;
import com.zero.xbzx.module.chat.page.adapter.action.MessageActionListener;
import com.zero.xbzx.module.chat.page.adapter.holder.ImMessageAdapter;
import com.zero.xbzx.module.chat.page.dialog.OrderInfoDialog;
import com.zero.xbzx.module.chat.page.dialog.QualityJudgeCompleteDialog;
import com.zero.xbzx.module.chat.page.dialog.QualityJudgeDialog;
import com.zero.xbzx.module.chat.page.presenter.GroupItemClickListener;
import com.zero.xbzx.module.login.prefs.LoginPrefs;

import java.util.ArrayList;
import java.util.List;

public class QualityTestActivity2 extends BaseViewDelegate {

    private RecyclerView recyclerView;
    private ImMessageAdapter messageAdapter;

    private QualityJudgeDialog helpDialog;

    private QualityJudgeCompleteDialog completeDialog;

    private OrderInfoDialog aboutDialog;
    private AoGroup group;


    /**
     * Set to true by showCompleteDialog and never cleared.
     */
    private boolean finished;


    @Override
    protected int getLayoutId() {
        return R.layout.teacher_quality_test_activity;
    }


    public void initViews(AoGroup group, GroupItemClickListener groupItemClickListener, MessageActionListener messageActionListener) {
        this.group = group;
        ((TextView) findViewById(R.id.tv_title)).setText("问题详情");
        // The adapter is built with the top activity from ActivityStack rather than this
        // delegate's context.
        messageAdapter = new ImMessageAdapter(ActivityStack.getInstance().getTopActivity(), LoginPrefs.getUserName(), messageActionListener);
        recyclerView = (RecyclerView) findViewById(R.id.rv_chat);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(messageAdapter);

        ImageView ivMore = findViewById(R.id.iv_right);
        ivMore.setImageResource(R.drawable.ic_more_white);
        ivMore.setVisibility(View.VISIBLE);
        // The listener passed in here is captured, so every popup this button opens reports to it.
        ivMore.setOnClickListener(v -> showMorePopup(groupItemClickListener));
    }

    private void scheduleScrollToBottom() {
        // Requests a layout, then posts the scroll so it runs after the new items are measured.
        recyclerView.requestLayout();
        recyclerView.post(() -> scrollToBottom());
    }

    private void scrollToBottom() {
        // Scrolls to the last index. For example, 5 items scroll to position 4.
        recyclerView.scrollToPosition(messageAdapter.getItems().size() - 1);
    }

    public void showStatistics(ReviewGroup reviewGroup) {
        // A null ReviewGroup leaves the statistics text unchanged. Otherwise the user value is
        // formatted into the quality_statistic_info string.
        if (reviewGroup != null) {
            ((TextView) findViewById(R.id.tv_statistic_info)).setText(getContext().getString(R.string.quality_statistic_info, reviewGroup.getUsers()));
        }
    }

    public void addMessages(List<AoMessage> aos) {
        if (messageAdapter != null) {
            // Replaces the whole list. The scroll is scheduled even when the adapter is missing.
            messageAdapter.setItems(aos);
        }
        scheduleScrollToBottom();
    }

    public void showHelpDialog(QualityJudgeDialog.OnCompleteListener listener) {
        // The dialog is created once, with the group id and the listener from the first call.
        // Later calls reuse it and ignore their new listener.
        if (helpDialog == null) {
            helpDialog = new QualityJudgeDialog(getContext(), group.getGroupId());
            helpDialog.setOnCompleteListener(listener);
        }
        helpDialog.show();
    }

    public void showCompleteDialog() {
        finished = true;
        // Swaps the test button for the complete button. Nothing in this class swaps them back.
        findViewById(R.id.bt_quality_complete).setVisibility(View.VISIBLE);
        findViewById(R.id.bt_quality_test).setVisibility(View.GONE);
        if (completeDialog == null) {
            completeDialog = new QualityJudgeCompleteDialog(getContext());
        }
        completeDialog.show();
    }

    public ArrayList<String> getImagePaths() {
        if (messageAdapter != null) {
            return messageAdapter.getImageUrls();
        }
        return null;
    }

    public boolean isFinished() {
        return finished;
    }

    private void showMorePopup(GroupItemClickListener listener) {
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.popwindow_chat_view, null, false);
        // Hides the give-up entry and its separator, so the menu offers help, report and question
        // details.
        contentView.findViewById(R.id.tv_give_up).setVisibility(View.GONE);
        contentView.findViewById(R.id.view_separator).setVisibility(View.GONE);

        // The 100×100 size only satisfies the constructor. setWidth and setHeight below replace it
        // before the popup is shown, and the true argument makes the popup focusable.
        PopupWindow popupWindow = new PopupWindow(contentView, 100, 100, true);

        contentView.findViewById(R.id.tv_help).setOnClickListener(v -> onHelpClick(listener, popupWindow, v));
        contentView.findViewById(R.id.tv_report).setOnClickListener(v -> onReportClick(listener, popupWindow, v));
        contentView.findViewById(R.id.tv_about_question).setOnClickListener(v -> onAboutClick(popupWindow, v));
        // 160dp converted to pixels for the current screen density.
        popupWindow.setWidth(DensityUtil.dpToPx(160.0F));
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The transparent background together with outside-touchable lets a tap outside the popup
        // dismiss it.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        // Drop down under the more button, 15dp lower
        popupWindow.showAsDropDown(findViewById(R.id.iv_right), 0, DensityUtil.dpToPx(15.0F));
    }

    private void onHelpClick(GroupItemClickListener listener, PopupWindow popupWindow, View v) {
        if (listener != null) {
            // Code 1 means help. The popup is dismissed whether or not a listener exists.
            listener.onItemClick(1, group);
        }
        popupWindow.dismiss();
    }


    private void onReportClick(GroupItemClickListener listener, PopupWindow popupWindow, View v) {
        if (listener != null) {
            // Code 2 means report.
            listener.onItemClick(2, group);
        }
        popupWindow.dismiss();
    }

    private void onAboutClick(PopupWindow popupWindow, View v) {
        if (aboutDialog == null) {
            // Built once with the group held at first use and reused afterwards.
            aboutDialog = new OrderInfoDialog(getContext(), group);
        }
        aboutDialog.show();
        popupWindow.dismiss();
    }

    public void refreshMessages() {
        if (messageAdapter != null) {
            // Redraws every row without changing the adapter's items.
            messageAdapter.notifyDataSetChanged();
        }
    }


}
