/*
 * Runs the chat screen for one question group: init binds the keyboard, message list, emoticon
 * input and function grid, and updateGroupInfo then reshapes the title, more menu, keyboard
 * options and countdowns from the group's status and from whether this is the student app.
 * Incoming messages reach the screen through messageListener, which keeps only the current group's
 * messages and uses evaluateSent to keep a single evaluation message. Three clocks share the title
 * and action areas: answerTimer counts 30 minutes from creation, quoteTimer counts to a
 * caller-given end time, and tickDisposable refreshes the elapsed-time text every second. init
 * must run before any other public method, since it fills chatKeyboard, messageList,
 * messageAdapter, titleView and appsGridView.
 */
package com.zero.xbzx.module.chat.page.question;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zero.xbzx.R;
import com.zero.xbzx.api.chat.model.entities.AoGroup;
import com.zero.xbzx.api.chat.model.enums.StudentStatus;
import com.zero.xbzx.api.chat.model.message.AoInvitation;
import com.zero.xbzx.api.chat.model.message.AoMessage;
import com.zero.xbzx.api.chat.model.message.ImContentType;
import com.zero.xbzx.api.chat.model.message.Invitation;
import com.zero.xbzx.app.AppConfig;
import com.zero.xbzx.common.activity.ActivityStack;
import com.zero.xbzx.common.log.Logger;
import com.zero.xbzx.common.mvp.base.BaseViewDelegate;
import com.zero.xbzx.common.util.DateUtils2;
import com.zero.xbzx.common.util.DensityUtil;
import com.zero.xbzx.common.util.NetworkUtil;
import com.zero.xbzx.module.chat.listener.ChatCallbacks;
import com.zero.xbzx.module.chat.listener.ChatMessageManager;
import com.zero.xbzx.module.chat.page.adapter.action.MessageActionListener;
import com.zero.xbzx.module.chat.page.adapter.holder.CheckTeacherHolder;
import com.zero.xbzx.module.chat.page.adapter.holder.ImMessageAdapter;
import com.zero.xbzx.module.chat.page.dialog.PayDialog;
import com.zero.xbzx.module.chat.page.dialog.PayQuestionDialog;
import com.zero.xbzx.module.chat.page.helper.ChatActionHelper;
import com.zero.xbzx.module.chat.page.presenter.GroupItemClickListener;
import com.zero.xbzx.module.chat.page.presenter.IMMessageActivity;
import com.zero.xbzx.module.login.prefs.LoginPrefs;
import com.zero.xbzx.module.question.VoiceInputDialog;
import com.zero.xbzx.ui.MaterialDialog;
import com.zero.xbzx.ui.chatview.Constants;
import com.zero.xbzx.ui.chatview.SimpleCommonUtils;
import com.zero.xbzx.ui.chatview.XhsEmoticonsKeyBoard;
import com.zero.xbzx.ui.chatview.keyboard.adapter.AppsAdapter;
import com.zero.xbzx.ui.chatview.keyboard.data.EmoticonEntity;
import com.zero.xbzx.ui.chatview.keyboard.emoticon.FuncLayout;
import com.zero.xbzx.ui.chatview.keyboard.interfaces.EmoticonClickListener;
import com.zero.xbzx.ui.chatview.keyboard.view.SimpleAppsGridView;
import com.zero.xbzx.ui.chatview.voice.AudioRecordCompatButton;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 已分组的消息窗口视图
 *
 */
@Deprecated
public class QuestionChatView extends BaseViewDelegate implements FuncLayout.OnFuncKeyBoardListener {

    private Activity activity;

    /**
     * 底部编辑管理布局
     */
    public XhsEmoticonsKeyBoard chatKeyboard;
    private RecyclerView messageList;
    private ImMessageAdapter messageAdapter;
    private TextView titleView;
    /**
     * Replaced on every updateGroupInfo call; the message callbacks, timers and menu actions all
     * read it, so it must be non-null before messages or timer ticks arrive.
     */
    public AoGroup group;
    /**
     * Set from the group's update time in updateGroupInfo and used as the start point of the
     * elapsed time shown by updateUsedTimeText; it stays 0 until updateGroupInfo runs.
     */
    private long updateTime;

    /**
     * Must be called once before the other public methods. The adapter is created before
     * initMessageList because that method attaches it to the RecyclerView, and appsGridView is
     * created here because refreshKeyboard uses it.
     */
    public void init(Activity activity, AoGroup group,
                     AppsAdapter.OnFunctionItemClickListener functionClickListener,
                     MessageActionListener chatAdapterHelper, GroupItemClickListener chatPresenter) {
        this.activity = activity;
        this.group = group;
        this.chatAdapterHelper = chatAdapterHelper;
        this.functionClickListener = functionClickListener;
        this.chatPresenter = chatPresenter;
        chatKeyboard = findViewById(R.id.ek_bar);
        chatKeyboard.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // Only the per-second Rx tick is stopped when the keyboard leaves the window; the
                // two CountDownTimers are not touched here.
                stopTicking();
            }
        });
        messageList = findViewById(R.id.rv_chat);
        // The money row is shown only in the student app, which matches updateMoneyView, which
        // writes to it only in that case.
        findViewById(R.id.layout_question_money).setVisibility(AppConfig.isStudentApp() ? View.VISIBLE : View.GONE);
        updateMoneyView();
        titleView = findViewById(R.id.tv_title);
        titleView.setText("问题详情");
        messageAdapter = new ImMessageAdapter(activity, LoginPrefs.getUserName(), chatAdapterHelper);
        // 消息列表
        initMessageList();

        // emoji表情
        SimpleCommonUtils.initEmoticonsEditText(chatKeyboard.getEtChat());
        chatKeyboard.setAdapter(SimpleCommonUtils.getCommonAdapter(activity, emoticonListener));
        chatKeyboard.addOnFuncKeyBoardListener(this);
        appsGridView = new SimpleAppsGridView(activity, functionClickListener);
        // 底部功能(更多)视图
        chatKeyboard.removeFuncView();
        chatKeyboard.addFuncView(appsGridView);
        // The list is still empty here, so the scroll target computed in scrollToLast is -1.
        scrollToBottom();
    }

    private void updateMoneyView() {
        if (AppConfig.isStudentApp()) {
            TextView textView = findViewById(R.id.tv_question_money);
            // Integer division by 100 drops the remainder: 1250 shows 12 and 99 shows 0. A null
            // group shows 0.
            int money = group == null ? 0 : group.getMoney() / 100;
            textView.setText(getContext().getString(R.string.teacher_question_money, money));
        }
    }

    private PayDialog infoDialog;

    /**
     * A dialog that is already open is reused, so the orderNo and message of a later call are
     * ignored until it is dismissed. The dismiss listener clears the field, so the next call
     * builds a new dialog with the new arguments.
     */
    public void showInfoDialog(String orderNo, String message) {
        if (infoDialog == null) {
            infoDialog = new PayDialog(getContext(), orderNo, message);
        }
        infoDialog.show();
        infoDialog.setOnDismissListener(this::onInfoDialogDismissed);
    }

    private void onInfoDialogDismissed(DialogInterface v) {
        infoDialog = null;
    }

    private VoiceInputDialog questionDialog;

    /**
     * Unlike the info dialog, this one is never cleared, so the same instance is shown for the
     * life of this view.
     */
    public void showQuestionDialog() {
        if (questionDialog == null) {
            questionDialog = new VoiceInputDialog(getContext());
        }
        questionDialog.show();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_im_message_list;
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initMessageList() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        messageList.setLayoutManager(linearLayoutManager);
        messageList.setAdapter(messageAdapter);
        messageList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        // Starting a drag on the message list resets the keyboard area, so the
                        // user can read the history.
                        chatKeyboard.reset();
                        break;
                    default:
                }
            }
        });
    }

    private MessageActionListener chatAdapterHelper;
    private AppsAdapter.OnFunctionItemClickListener functionClickListener;
    private SimpleAppsGridView appsGridView;

    /**
     * Sets the grid's items from the group status and the video flag, and rebinds the send,
     * voice-toggle and size-change listeners, which replaces the earlier ones. Needs init to have
     * run and group to be non-null.
     */
    public void refreshKeyboard(boolean videoEnabled) {
        appsGridView.setShowData(group.getStatus(), false, videoEnabled);
        // When the input field changes size, the list scrolls to the last message so it stays in
        // view.
        chatKeyboard.getEtChat().setOnSizeChangedListener((w, h, ow, oh) -> onSizeChanged(w, h, ow, oh));
        chatKeyboard.getBtnSend().setOnClickListener(this::onSendClick);
        chatKeyboard.getVoiceOrText().setOnClickListener(this::onVoiceOrTextClick);
    }

    private void onSizeChanged(int w, int h, int ow, int oh) {
        scrollToBottom();
    }

    private void onSendClick(View v) {
        // Sending goes through NetworkUtil.runWhenConnected instead of calling sendMessage
        // directly.
        NetworkUtil.runWhenConnected(this::sendMessage);
    }

    private void onVoiceOrTextClick(View v) {
        NetworkUtil.runWhenConnected(() -> switchToVoice(v));
    }

    /**
     * Starts at 0, so updateGroupInfo refreshes the keyboard on its first call unless the status
     * is also 0.
     */
    private int lastGroupStatus;

    /**
     * The delete key removes input through delClick. A big-image click is ignored. Other clicks
     * insert the emoji or emoticon text at the cursor, and a null object or empty content does
     * nothing.
     */
    private EmoticonClickListener emoticonListener = new EmoticonClickListener() {

        @Override
        public void onEmoticonClick(Object o, int actionType, boolean isDelBtn) {

            if (isDelBtn) {
                SimpleCommonUtils.delClick(chatKeyboard.getEtChat());
            } else {
                if (o == null) {
                    return;
                }
                if (actionType == Constants.EMOTICON_CLICK_BIGIMAGE) {
                } else {
                    String content = null;
                    if (o instanceof com.sj.emoji.EmojiBean) {
                        content = ((com.sj.emoji.EmojiBean) o).emoji;
                    } else if (o instanceof EmoticonEntity) {
                        content = ((EmoticonEntity) o).getContent();
                    }

                    if (TextUtils.isEmpty(content)) {
                        return;
                    }
                    // The text is inserted at the start of the selection, so any selected text
                    // stays and ends up after the insert.
                    int index = chatKeyboard.getEtChat().getSelectionStart();
                    Editable editable = chatKeyboard.getEtChat().getText();
                    editable.insert(index, content);
                }
            }
        }
    };

    /**
     * The scroll runs before the empty check, so pressing send with an empty field still scrolls.
     * Only an exactly empty string is rejected, so text made only of spaces is sent. This method
     * does not add the message to the list itself.
     */
    private void sendMessage() {
        String content = chatKeyboard.getEtChat().getText().toString();
        scrollToBottom();
        if (content.equals("")) {
            return;
        }
        // The text is handed off before the field is cleared, because clearing first would send
        // the empty string.
        ChatActionHelper.sendTextMessage(content, group, false);
        chatKeyboard.getEtChat().setText("");
    }

    private void switchToVoice(View v) {
        // Acts only when the clicked view is the voice/text toggle. It then registers
        // voiceFinishCallback so that a finished recording reaches sendQuoteMessage.
        if (v.getId() == R.id.btn_voice_or_text) {
            chatKeyboard.setVideoText();
            chatKeyboard.getBtnVoice().setFinishRecorderCallBack(voiceFinishCallback);
        }
    }

    /**
     * 录音完成后的回调
     */
    private AudioRecordCompatButton.AudioFinishRecorderCallBack voiceFinishCallback =
            this::sendQuoteMessage;

    /**
     * 屏蔽输入框
     */
    public void findCachedView(int tipResId) {
        // Locks the input with a hint taken from a resource; the steps match showQuestionClosed
        // except that the caller picks the hint.
        chatKeyboard.getEtChat().setHint(tipResId);
        chatKeyboard.getEtChat().setFocusable(false);
        chatKeyboard.getEtChat().setEnabled(false);
        chatKeyboard.getVoiceOrText().setClickable(false);
        chatKeyboard.getVoiceOrText().setEnabled(false);
        chatKeyboard.setClickFalse();
    }

    /**
     * 问题结束了
     */
    public void showQuestionClosed() {
        // Same locking as findCachedView, but with a fixed hint saying the question has ended.
        chatKeyboard.getEtChat().setHint("问题已结束,不能继续发消息");
        chatKeyboard.getEtChat().setFocusable(false);
        chatKeyboard.getEtChat().setEnabled(false);
        chatKeyboard.getVoiceOrText().setClickable(false);
        chatKeyboard.getVoiceOrText().setEnabled(false);
        chatKeyboard.setClickFalse();
    }

    /**
     * Builds a Bonus-type message from the current user that wraps the invitation and appends it
     * to the adapter. This is a local display entry only; nothing is sent.
     */
    private void addInvitationMessage(Invitation invitationItem) {
        AoMessage message = new AoMessage();
        message.setSender(LoginPrefs.getUserName());
        message.setType(ImContentType.Bonus);
        message.setInvitation(invitationItem);
        messageAdapter.addMessage(message);
    }

    public void addInvitations(List<AoInvitation> invitations) {
        // Shown teacher messages are flushed into the list first, so they come before the new
        // invitation entries.
        clearCheckedTeachers();
        if (invitations != null && invitations.size() > 0) {
            for (int i = 0; i < invitations.size(); i++) {
                // Each invitation's content is cast to Invitation, so content of any other type
                // throws ClassCastException. A null or empty list only does the flush and does not
                // scroll.
                Invitation invitationItem = (Invitation) invitations.get(i).getContent();
                addInvitationMessage(invitationItem);
            }
            scrollToBottom();
        }
    }

    public void clearCheckedTeachers() {
        // The entries are added before the clear; clearing first would add nothing. shownMessages
        // is a static list, so it is shared by every instance.
        messageAdapter.addMessages(CheckTeacherHolder.shownMessages);
        CheckTeacherHolder.shownMessages.clear();
    }

    public void sendQuoteMessage(float time, String localPath) {
        // Sends the recording at localPath, with its duration, as a voice message to the current
        // group.
        ChatActionHelper.sendVoiceMessage(localPath, group, time, false);
    }

    private void scrollToBottom() {
        // requestLayout is followed by a posted scroll, so the scroll runs after pending layout
        // and sees items added just before the call.
        messageList.requestLayout();
        messageList.post(this::scrollToLast);
    }

    private void scrollToLast() {
        // The target is the last index, so with 8 items it scrolls to 7; an empty list gives -1.
        messageList.scrollToPosition(messageAdapter.getItems().size() - 1);
    }

    /**
     * The main refresh entry. It resets the title and money, binds the more button for the user's
     * role, then picks keyboard options and countdowns from the status.
     */
    public void updateGroupInfo(AoGroup group) {
        this.group = group;
        this.updateTime = group.getUpdateTime();
        titleView.setText("问题详情");
        Logger.debug("IMMessageView", "initGroupInfo状态==group.getStatus():" + group.getStatus());
        updateMoneyView();
        ImageView rightImageButton = findViewById(R.id.iv_right);
        rightImageButton.setImageResource(R.drawable.ic_more_white);
        rightImageButton.setVisibility(View.VISIBLE);

        if (AppConfig.isStudentApp()) {
            // The student handler captures the group passed to this call, so the menu reflects the
            // status at binding time until the next update.
            rightImageButton.setOnClickListener(v -> onMoreClickStudent(group, v));
        } else {
            rightImageButton.setOnClickListener(v -> onMoreClickTeacher(v));
        }
        //底部输入管理
        if (lastGroupStatus != group.getStatus()) {
            lastGroupStatus = group.getStatus();
            refreshKeyboard(true);
        }
        if (!AppConfig.isStudentApp()) {
            // In the teacher app the keyboard is refreshed, with video on, whenever the status is
            // not the 沟通中 value.
            if (group.getStatus() != StudentStatus.沟通中.getStatus()) {
                refreshKeyboard(true);
            }
        } else {
            // In the student app, statuses 4, 5 and 6 start the answer countdown from the creation
            // time, and only status 5 turns on video in the grid. Any other status cancels the
            // answer timer but leaves the field set.
            if (group.getStatus() == 4 ||
                    group.getStatus() == 5 ||
                    group.getStatus() == 6) {
                startAnswerCountdown(group.getCreateTime());
                if (group.getStatus() == 5) {
                    refreshKeyboard(true);
                } else {
                    refreshKeyboard(false);
                }
            } else {
                if (answerTimer != null) {
                    answerTimer.cancel();
                }
            }
            // Status 4 or higher shows the chat input in the student app, whichever branch ran
            // above.
            if (group.getStatus() >= 4) {
                chatKeyboard.showChatView();
            }
        }
    }

    private void onMoreClickStudent(AoGroup group, View v) {
        // The give-up entry is offered to students only at statuses 4 and 5. The teacher handler
        // always passes false.
        showMorePopup(group.getStatus() == 4 ||
                group.getStatus() == 5);
    }

    private void onMoreClickTeacher(View v) {
        showMorePopup(false);
    }

    private CountDownTimer answerTimer;

    /**
     * The deadline is creation time plus 30 minutes. For a question created 10 minutes 15 seconds
     * ago, time3 is 1,185,000 ms and the first tick shows 19分45秒. A creation time of 0 returns
     * early and keeps any running timer; a past deadline cancels the old timer and restores the
     * plain title.
     */
    private void startAnswerCountdown(long time) {
        if (time == 0) {
            return;
        }
        long time3 = time + TimeUnit.MINUTES.toMillis(30) - System.currentTimeMillis();
        if (answerTimer != null) {
            answerTimer.cancel();
        }
        if (time3 <= 0) {
            //时间到，不显示计时
            titleView.setText("问题详情");
        } else {
            answerTimer = new CountDownTimer(time3, TimeUnit.SECONDS.toMillis(1)) {
                @Override
                public void onTick(long time) {
                    // Splits the remaining time into whole minutes and seconds: 125,400 ms gives 2
                    // and 5, shown as 2分5秒. A zero part is omitted, so 60,000 ms shows 1分, and
                    // under one second leaves only the prefix.
                    long minutes = time / TimeUnit.MINUTES.toMillis(1);
                    long seconds = (time - TimeUnit.MINUTES.toMillis(minutes)) / TimeUnit.SECONDS.toMillis(1);
                    String duration = "";
                    if (minutes != 0) {
                        duration += minutes + "分";
                    }
                    if (seconds != 0) {
                        duration += seconds + "秒";
                    }
                    titleView.setText("答题计时:" + duration);
                }

                @Override
                public void onFinish() {
                    titleView.setText("问题详情");
                }
            };
            answerTimer.start();
        }
    }

    /**
     * Builds a new popup on every call. The give-up label depends on the role, and the separator
     * follows the button. In the teacher app the report entry is shown only when give-up is
     * hidden, and the separator is always hidden; in the student app the report entry keeps its
     * layout visibility.
     */
    private void showMorePopup(boolean showButton) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View popwindowLayout = inflater.inflate(R.layout.popwindow_chat_view, null, false);
        TextView giveUpButton = popwindowLayout.findViewById(R.id.tv_give_up);
        giveUpButton.setText(AppConfig.isStudentApp() ? "放弃解答" : "撤销问题");
        giveUpButton.setVisibility(showButton ? View.VISIBLE : View.GONE);
        popwindowLayout.findViewById(R.id.view_separator).setVisibility(showButton ? View.VISIBLE : View.GONE);
        if (!AppConfig.isStudentApp()) {
            if (giveUpButton.getVisibility() == View.VISIBLE) {
                popwindowLayout.findViewById(R.id.tv_report).setVisibility(View.GONE);
                popwindowLayout.findViewById(R.id.view_separator).setVisibility(View.GONE);
            } else {
                popwindowLayout.findViewById(R.id.tv_report).setVisibility(View.VISIBLE);
                popwindowLayout.findViewById(R.id.view_separator).setVisibility(View.GONE);
            }
        }
        // The 100 by 100 size given here is replaced by a 160 dp width and wrap-content height
        // before the popup is shown.
        PopupWindow popupWindow = new PopupWindow(popwindowLayout, 100, 100, true);
        popwindowLayout.findViewById(R.id.tv_help).setOnClickListener(v -> {
            onHelpClick(popupWindow, v);
        });
        popwindowLayout.findViewById(R.id.tv_report).setOnClickListener(v -> {
            onReportClick(popupWindow, v);
        });
        popwindowLayout.findViewById(R.id.tv_give_up).setOnClickListener(v -> {
            onGiveUpClick(popupWindow, v);
        });
        popupWindow.setWidth(DensityUtil.dp2px(160));
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A transparent background is set together with outside-touchable, so a tap outside the
        // popup dismisses it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        // The popup drops down from the more icon, 15 dp below it.
        popupWindow.showAsDropDown(findViewById(R.id.iv_right), 0, DensityUtil.dp2px(15));
    }

    /**
     * The menu actions send codes to the presenter with the current group: 1 for help, 2 for
     * report, 3 for confirmed give-up and 4 for confirmed cancel. The popup is dismissed even when
     * there is no presenter.
     */
    private void onHelpClick(PopupWindow popupWindow, View v) {
        if (chatPresenter != null) {
            chatPresenter.onItemClick(1, group);
        }
        popupWindow.dismiss();
    }

    private void onReportClick(PopupWindow popupWindow, View v) {
        if (chatPresenter != null) {
            chatPresenter.onItemClick(2, group);
        }
        popupWindow.dismiss();
    }

    /**
     * Students get the give-up confirmation and teachers get the cancel confirmation; the popup
     * closes in both cases.
     */
    private void onGiveUpClick(PopupWindow popupWindow, View v) {
        if (AppConfig.isStudentApp()) {
            showGiveUpDialog();
        } else {
            showCancelDialog();
        }
        popupWindow.dismiss();
    }

    /**
     * Builds a new dialog on each call. Continuing only dismisses it, while confirming sends code
     * 3 before dismissing.
     */
    private void showGiveUpDialog() {
        Dialog dialog = new Dialog(getContext(), R.style.custom_dialog2);
        View popwindowView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_give_up_answer, null, false);
        popwindowView.findViewById(R.id.tv_continue_answer).setOnClickListener(v -> {
            onContinueAnswer(dialog, v);
        });
        popwindowView.findViewById(R.id.tv_give_up).setOnClickListener(v -> {
            onGiveUpConfirm(dialog, v);
        });
        dialog.setContentView(popwindowView);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    private static void onContinueAnswer(Dialog dialog, View v) {
        dialog.dismiss();
    }

    private void onGiveUpConfirm(Dialog dialog, View v) {
        if (chatPresenter != null) {
            chatPresenter.onItemClick(3, group);
        }
        dialog.dismiss();
    }

    /**
     * Also opened from the clickable cancel link in the elapsed-time text. Confirming sends code
     * 4, and continuing only closes the dialog.
     */
    private void showCancelDialog() {
        Dialog dialog = new Dialog(getContext(), R.style.custom_dialog2);
        View popwindowView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_cancel_question, null, false);
        popwindowView.findViewById(R.id.tv_continue_ask).setOnClickListener(v -> {
            onContinueAsk(dialog, v);
        });
        popwindowView.findViewById(R.id.tv_cancel).setOnClickListener(v -> {
            onCancelConfirm(dialog, v);
        });
        dialog.setContentView(popwindowView);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    private static void onContinueAsk(Dialog dialog, View v) {
        dialog.dismiss();
    }

    private void onCancelConfirm(Dialog dialog, View v) {
        if (chatPresenter != null) {
            chatPresenter.onItemClick(4, group);
        }
        dialog.dismiss();
    }

    private GroupItemClickListener chatPresenter;

    public void addMessages(List<AoMessage> messages) {
        // Does nothing before init, because messageAdapter is still null then. Otherwise the whole
        // list goes to setItems and the view scrolls.
        if (messageAdapter != null) {
            messageAdapter.setItems(messages);
            scrollToBottom();
        }
    }

    public void addMessage(AoMessage message) {
        if (messageAdapter != null) {
            messageAdapter.addMessage(message);
            scrollToBottom();
        }
    }

    public void showQuoteButton(View.OnClickListener clickListener, AoGroup group) {
        // Shows the action button labelled for an immediate quote; clicks go to the caller's
        // listener.
        chatKeyboard.showActionButton();
        chatKeyboard.getActionButton().setText("立即报价");
        chatKeyboard.getActionButton().setOnClickListener(clickListener);
    }

    public void showActionText(String text) {
        // The quote countdown is cancelled first so that a later tick cannot overwrite this text.
        // The button is then disabled.
        if (quoteTimer != null) {
            quoteTimer.cancel();
        }
        chatKeyboard.showActionButton();
        chatKeyboard.getActionButton().setText(text);
        chatKeyboard.getActionButton().setEnabled(false);
    }

    private MaterialDialog missedDialog;

    public void showMissedDialog() {
        // At most one missed dialog exists; an existing one is dismissed and shown again. It
        // cannot be cancelled, so only the confirm button closes it.
        if (missedDialog == null) {
            missedDialog = new MaterialDialog(getContext());
        } else {
            missedDialog.dismiss();
        }

        missedDialog.setTitle("抢答失败");
        missedDialog.setMessage("手慢了～～问题已经被其他老师抢走了，下次再接再厉吧！");
        missedDialog.setCancelable(false);
        missedDialog.setCanceledOnTouchOutside(false);
        missedDialog.setPositiveButton("知道了", this::onMissedDialogConfirm);
        missedDialog.show();
    }

    private void onMissedDialogConfirm(View v) {
        missedDialog.dismiss();
        // Confirming also finishes every IMMessageActivity on the activity stack.
        ActivityStack.getInstance().finishActivityOfClass(IMMessageActivity.class);
    }

    public void cancelQuoteTimer() {
        if (quoteTimer != null) {
            quoteTimer.cancel();
        }
    }

    private CountDownTimer quoteTimer;

    /**
     * end is in epoch milliseconds. A past end shows the timeout text, disables the button and
     * removes the group from the cache at once. End equal to now takes the timer path with zero
     * length, which CountDownTimer finishes immediately. Any running timer is replaced, and with
     * 90,000 ms left the first tick shows 1分30秒.
     */
    public void startQuoteCountdown(long end) {
        long now = System.currentTimeMillis();
        if (end < now) {
            chatKeyboard.getActionButton().setText(R.string.teacher_quotation_timeout);
            chatKeyboard.getActionButton().setEnabled(false);
            Logger.debugObjects("IMMessageView", "聊天页面条目竞价超时移除分组信息==\n", group.getGroupName());
            ChatMessageManager.getInstance().getGroupCache().removeGroup(group.getGroupId());
        } else {
            if (quoteTimer != null) {
                quoteTimer.cancel();
                quoteTimer = null;
            }
            quoteTimer = new CountDownTimer(end - now, TimeUnit.SECONDS.toMillis(1)) {
                @Override
                public void onTick(long time) {
                    long minutes = time / TimeUnit.MINUTES.toMillis(1);
                    long seconds = (time - TimeUnit.MINUTES.toMillis(minutes)) / TimeUnit.SECONDS.toMillis(1);
                    String duration = "";
                    if (minutes != 0) {
                        duration += minutes + "分";
                    }
                    if (seconds != 0) {
                        duration += seconds + "秒";
                    }
                    // Mode 1 shows the answer-duration text and any other mode shows the
                    // quotation-duration text, both with the same minute and second format as the
                    // answer countdown.
                    if (group.getMode() == 1) {
                        //抢单，显示答题计时
                        chatKeyboard.getActionButton().setText(getContext().getString(R.string.teacher_answer_duration, duration));
                    } else {
                        //竞价，显示报价计时
                        chatKeyboard.getActionButton().setText(getContext().getString(R.string.teacher_quotation_duration, duration));
                    }
                }

                @Override
                public void onFinish() {
                    // On expiry, mode 1 also adds a local notice. Both modes disable the button
                    // and remove the group from the chat cache.
                    if (group.getMode() == 1) {
                        //抢单
                        chatKeyboard.getActionButton().setText("抢答已超时");
                        sendNoticeMessage("你已超过问题的抢答时间，问题将自动移除，请下次再接再厉。");
                    } else {
                        chatKeyboard.getActionButton().setText("报价超时，问题将会从您的首页移除");
                    }
                    chatKeyboard.getActionButton().setEnabled(false);
                    Logger.debugObjects("IMMessageView", "聊天页面竞价按钮倒计时结束移除分组信息==\n", group.getGroupName());
                    ChatMessageManager.getInstance().getGroupCache().removeGroup(group.getGroupId());
                }
            };
            quoteTimer.start();
        }
    }

    /**
     * Adds a Notice-type message from the current user to the list only; it is not sent.
     */
    private void sendNoticeMessage(String s) {
        AoMessage message = new AoMessage();
        message.setType(ImContentType.Notice);
        message.setMessage(s);
        message.setSender(LoginPrefs.getUserName());
        messageAdapter.addMessage(message);
        scrollToBottom();
    }

    public void setInputText(String text) {
        // Does nothing before init, while chatKeyboard is null.
        if (chatKeyboard != null) {
            chatKeyboard.getEtChat().setText(text);
        }
    }

    public ArrayList<String> getCheckedTeachers() {
        // Returns null before init; otherwise whatever the adapter's getImageUrls returns.
        if (messageAdapter != null) {
            return messageAdapter.getImageUrls();
        }
        return null;
    }

    public ArrayList<String> getCheckedStudents() {
        // Returns null before init; otherwise whatever the adapter's getIssueImageUrls returns.
        if (messageAdapter != null) {
            return messageAdapter.getIssueImageUrls();
        }
        return null;
    }

    @Override
    public void OnFuncPop(int i) {
        // Scrolls to the last message when the function panel opens, so the panel does not cover
        // it.
        scrollToBottom();
    }

    @Override
    public void OnFuncClose() {
    }

    /**
     * All callbacks feed the same adapter. Single inserts and loads go through onInserted, which
     * drops messages from other groups; evaluateSent keeps the evaluation message from appearing
     * twice.
     */
    private ChatCallbacks.ListCallback<AoMessage> messageListener = new ChatCallbacks.ListCallback<AoMessage>() {

        @Override
        public void onLoaded(AoMessage o) {
            onInserted(o);
        }

        public void onRemoved(AoMessage message) {
            // Only a message from the current group is removed, and the whole list is redrawn
            // afterwards.
            if (messageAdapter != null && group.getGroupId().equals(message.getGroupId())) {
                messageAdapter.getItems().remove(message);
                messageAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onLoadedAll(List<AoMessage> list) {

        }

        @Override
        public void onUpdated(AoMessage o) {
            // Only ToEvaluate updates are handled. After an evaluation has been shown, the last
            // row is just redrawn. Otherwise any earlier prompt containing the impression question
            // is removed from the last or next-to-last slot before the new message is inserted.
            if (o != null && o.getType() == ImContentType.ToEvaluate) {
                if (evaluateSent) {
                    messageAdapter.notifyItemChanged(messageAdapter.getItems().size() - 1);
                } else {
                    //检查是否已经有一条询问对老师的满意度的评价消息
                    if (messageAdapter.getItems().size() > 1) {
                        String message = ((AoMessage) messageAdapter.getItems().get(messageAdapter.getItems().size() - 1)).getMessage();
                        if (!TextUtils.isEmpty(message) && message.contains("说说你对老师的印象如何")) {
                            messageAdapter.removeLastMessage();
                        }
                    }
                    if (messageAdapter.getItems().size() > 2) {
                        String message = ((AoMessage) messageAdapter.getItems().get(messageAdapter.getItems().size() - 2)).getMessage();
                        if (!TextUtils.isEmpty(message) && message.contains("说说你对老师的印象如何")) {
                            messageAdapter.getItems().remove(messageAdapter.getItems().size() - 2);
                            messageAdapter.notifyDataSetChanged();
                        }
                    }

                    onInserted(o);
                    evaluateSent = true;
                }
            }
        }

        @Override
        public void onUpdatedAll(List<AoMessage> list) {
            // Keeps only messages whose group id matches the current group and appends them. The
            // scroll runs even when the list is null or empty.
            if (messageAdapter != null && list != null && !list.isEmpty()) {
                List<AoMessage> messageList = new ArrayList<>();
                for (AoMessage message : list) {
                    if (group.getGroupId().equals(message.getGroupId())) {
                        messageList.add(message);
                    }
                }
                messageAdapter.addItems(messageList);
            }
            scrollToBottom();
        }

        @Override
        public void onInsertedAll(List<AoMessage> o) {
            // This bulk path does not filter by group. If the last message is an evaluation,
            // evaluateSent is set before the list goes to addMessages, so a later single
            // evaluation only redraws its row.
            if (o != null && !o.isEmpty() && messageAdapter != null) {
                //检查有没有评价对老师的满意度
                if (o.get(o.size() - 1).getType() == ImContentType.ToEvaluate) {
                    evaluateSent = true;
                }
                addMessages(o);
            }
        }

        public void onInserted(AoMessage message) {
            // Messages from other groups are ignored, but the scroll still runs. A second
            // evaluation message redraws the last row instead of being added.
            if (messageAdapter != null && group.getGroupId().equals(message.getGroupId())) {
                if (message.getType() == ImContentType.ToEvaluate) {
                    //是评价消息
                    if (!evaluateSent) {
                        messageAdapter.addMessage(message);
                        evaluateSent = true;
                    } else {
                        messageAdapter.notifyItemChanged(messageAdapter.getItems().size() - 1);
                    }
                } else {
                    messageAdapter.addMessage(message);
                }
            }
            scrollToBottom();
        }

        @Override
        public void onEmpty() {

        }
    };

    public ChatCallbacks.ListCallback<AoMessage> getMessageListener() {
        // Returns the same listener instance every time, so it can be registered and unregistered
        // as one callback.
        return messageListener;
    }

    public void refreshMessages() {
        if (messageAdapter != null) {
            messageAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Starts false and is only ever set to true in this class, so one view shows at most one
     * evaluation message added through these callbacks.
     */
    private boolean evaluateSent;

    private Disposable tickDisposable;

    /**
     * Shows the white text bar, replaces any earlier subscription, and ticks every second starting
     * at 0, so the elapsed text appears at once.
     */
    public void startTicking() {
        chatKeyboard.showActionWhiteTextView();
        if (tickDisposable != null) {
            tickDisposable.dispose();
            tickDisposable = null;
        }
        tickDisposable = Observable.interval(0, 1, TimeUnit.SECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onTick2, this::onTickError);
    }

    private void onTick2(Long aLong) throws Exception {
        // Stops the subscription by itself once the text bar is hidden, so switching to another
        // bottom bar ends the ticking.
        if (chatKeyboard.getActionWhiteTextView().getVisibility() == View.VISIBLE) {
            updateUsedTimeText();
        } else {
            tickDisposable.dispose();
            tickDisposable = null;
        }
    }

    private void onTickError(Throwable throwable) throws Exception {
        // An error ends the Rx stream, so only the field is cleared.
        tickDisposable = null;
    }

    private void stopTicking() {
        if (tickDisposable != null) {
            tickDisposable.dispose();
            tickDisposable = null;
        }
    }

    public void showCancelledState() {
        // The tick is stopped before the text is set, because the next tick would otherwise
        // replace it with the elapsed time.
        if (tickDisposable != null) {
            tickDisposable.dispose();
            tickDisposable = null;
        }
        chatKeyboard.showActionWhiteTextView();
        chatKeyboard.getActionWhiteTextView().setText("问题已被取消");
    }

    private void updateUsedTimeText() {
        // Elapsed time from updateTime to now is formatted by DateUtils2 with the argument 4, and
        // the cancel link text is appended.
        String orgText = "问题已用时：" + DateUtils2.formatDuration(System.currentTimeMillis(), updateTime, 4);
        String clickText = " 取消提问";
        orgText = orgText + clickText;
        SpannableString spannableString = new SpannableString(orgText);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                showCancelDialog();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(true);
            }
        }, orgText.indexOf("取"), spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        chatKeyboard.getActionWhiteTextView().setMovementMethod(LinkMovementMethod.getInstance());
        chatKeyboard.getActionWhiteTextView().setText(spannableString);
    }

    public void showReAskButtons(View.OnClickListener reAskListener, View.OnClickListener addMoneyListener) {
        chatKeyboard.showReAskLayout();
        // A null listener leaves the existing click handler on that view unchanged.
        if (reAskListener != null) {
            chatKeyboard.getReAskTextView().setOnClickListener(reAskListener);
        }
        if (addMoneyListener != null) {
            chatKeyboard.getAddMoneyAskTextView().setOnClickListener(addMoneyListener);
        }
    }

    private PayQuestionDialog quotationDialog;

    public void showQuotationDialog(AoGroup group) {
        // An open dialog is reused, so the group passed to a later call is ignored until it is
        // dismissed. The dismiss listener clears the field so the next call builds a new dialog.
        if (quotationDialog == null) {
            quotationDialog = new PayQuestionDialog(getContext(), group.getOrderId(), group, 1, null);
        }
        quotationDialog.show();
        quotationDialog.setOnDismissListener(this::onQuotationDialogDismissed);
    }

    private void onQuotationDialogDismissed(DialogInterface v) {
        quotationDialog = null;
    }
}
