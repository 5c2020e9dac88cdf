/*
 * Shows one question's message history in a vertical chat list and offers a drop-down menu from
 * the title bar's right icon. setup must run first: it stores the group, builds the message
 * adapter for the logged-in user and wires the menu, and showMessages, refreshMessages and the
 * scroll helpers rely on the adapter and list it creates. Menu choices either go back to the
 * caller's GroupItemClickListener with an action code and the stored group, or open an order info
 * dialog for that group.
 */
package com.zero.xbzx.parent.module.study.view;

import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zero.xbzx.api.chat.model.entities.AoGroup;
import com.zero.xbzx.api.chat.model.message.AoMessage;
import com.zero.xbzx.common.activity.ActivityStack;
import com.zero.xbzx.common.mvp.base.BaseViewDelegate;
import com.zero.xbzx.common.util.DensityUtil;
import com.zero.xbzx.module.chat.page.adapter.action.MessageActionListener;
import com.zero.xbzx.module.chat.page.adapter.holder.ImMessageAdapter;
import com.zero.xbzx.module.chat.page.dialog.OrderInfoDialog;
import com.zero.xbzx.module.chat.page.presenter.GroupItemClickListener;
import com.zero.xbzx.module.login.prefs.LoginPrefs;
import com.zero.xbzx.parent.R;

import java.util.ArrayList;
import java.util.List;

public class StudyDetailViewDelegate extends BaseViewDelegate {
  /**
   * Group shown by this screen; it is passed with every menu callback and used to build the info
   * dialog.
   */
  private AoGroup group;
  private ImMessageAdapter messageAdapter;
  /**
   * Created on the first "about question" click and reused afterwards, so it keeps the group it
   * was built with.
   */
  private OrderInfoDialog infoDialog;

  private RecyclerView messageList;

  public void setup(AoGroup group, GroupItemClickListener listener,
    MessageActionListener messageActionListener) {
    this.group = group;
    TextView title = findViewById(R.id.tv_title);
    title.setText("问题详情");
    messageAdapter = new ImMessageAdapter(ActivityStack.getInstance().getTopActivity(),
      LoginPrefs.getUserName(), messageActionListener);

    messageList = findViewById(R.id.rv_chat);
    messageList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
    messageList.setAdapter(messageAdapter);

    ImageView menu = findViewById(R.id.iv_right);
    menu.setImageResource(R.drawable.ic_more_white);
    menu.setVisibility(View.VISIBLE);
    menu.setOnClickListener(v -> onMoreClicked(listener, v));
  }

  private void onMoreClicked(GroupItemClickListener listener, View v) {
    showMorePopup(listener);
  }

  /**
   * 滚到到底部。
   */
  private void scrollToBottomAfterLayout() {
    // Requesting layout and posting the scroll makes it run after the pending layout pass, once
    // the newly set items are laid out in the list.
    messageList.requestLayout();
    messageList.post(this::scrollToBottom);
  }

  private void scrollToBottom() {
    // Targets the last adapter index; for example, 12 messages scroll to position 11.
    messageList.scrollToPosition(messageAdapter.getItems().size() - 1);
  }

  public void showMessages(List<AoMessage> messages) {
    if (messageAdapter != null) {
      // addMessages takes messages out of the list (the chat screens' clean-up); the history is set whole
      messageAdapter.setItems(messages);
    }
    // Runs even when the adapter is null, so messageList must already be set by setup.
    scrollToBottomAfterLayout();
  }

  public ArrayList<String> getImagePaths() {
    if (messageAdapter != null) {
      return messageAdapter.getImageUrls();
    }
    // Returns null, not an empty list, when setup has not run.
    return null;
  }

  private void showMorePopup(GroupItemClickListener listener) {
    LayoutInflater inflater = LayoutInflater.from(getContext());
    View popView = inflater.inflate(R.layout.popwindow_chat_view, null, false);
    //隐藏放弃功能
    popView.findViewById(R.id.view_separator).setVisibility(View.GONE);
    popView.findViewById(R.id.tv_give_up).setVisibility(View.GONE);
    // The true flag makes the popup focusable; the initial 100 by 100 size is replaced below with
    // a 160dp width and a content-wrapping height.
    PopupWindow popup = new PopupWindow(popView, 100, 100, true);
    popView.findViewById(R.id.tv_help).setOnClickListener(v -> onHelpClicked(listener, popup, v));
    popView.findViewById(R.id.tv_report).setOnClickListener(v -> onReportClicked(listener, popup, v));
    popView.findViewById(R.id.tv_about_question).setOnClickListener(v -> onAboutQuestionClicked(popup, v));

    int marginRight = DensityUtil.dpToPx(160);
    popup.setWidth(marginRight);
    popup.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
    popup.setBackgroundDrawable(new ColorDrawable(0x00000000));
    popup.setOutsideTouchable(true);
    popup.setTouchable(true);
    // Dropped below the menu icon with a 15dp downward offset and no horizontal shift.
    popup.showAsDropDown(findViewById(R.id.iv_right), 0, DensityUtil.dpToPx(15));
  }

  private void onHelpClicked(GroupItemClickListener listener, PopupWindow popup, View v) {
    if (listener != null) {
      // Action code 1 marks the help entry and report uses 2; the popup is dismissed whether or
      // not a listener is set.
      listener.onItemClick(1, group);
    }
    popup.dismiss();
  }

  private void onReportClicked(GroupItemClickListener listener, PopupWindow popup, View v) {
    if (listener != null) {
      listener.onItemClick(2, group);
    }
    popup.dismiss();
  }

  private void onAboutQuestionClicked(PopupWindow popup, View v) {
    if (infoDialog == null) {
      infoDialog = new OrderInfoDialog(getContext(), group);
    }
    infoDialog.show();

    popup.dismiss();
  }

  /**
   * Redraws rows from the adapter's current items without replacing them.
   */
  public void refreshMessages() {
    if (messageAdapter != null) {
      messageAdapter.notifyDataSetChanged();
    }
  }

  @Override
  protected int getLayoutId() {
    return R.layout.activity_study_detail;
  }
}
