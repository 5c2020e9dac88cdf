/*
 * Drives the teacher's side of a question chat screen: it binds the message list, the emoticon
 * keyboard with its function grid, the title bar countdowns and the popups and dialogs on this
 * screen. init must run first because it finds the views, builds the adapter and creates the apps
 * grid that later calls such as setupListeners and updateGroupInfo rely on. Incoming messages
 * reach the adapter through messageListener, which the owner fetches with getMessageListener and
 * registers elsewhere. Two CountDownTimers share the screen: expireTimer writes the 30-minute
 * answer countdown into the title, and answerTimer writes the quotation or grab countdown onto the
 * keyboard's action button.
 */
package com.zero.xbzx.module.chat.page.question;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.CountDownTimer;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sj.emoji.EmojiBean;
import com.zero.xbzx.R;
import com.zero.xbzx.api.chat.model.entities.AoGroup;
import com.zero.xbzx.api.chat.model.message.AoMessage;
import com.zero.xbzx.api.chat.model.message.ImContentType;
import com.zero.xbzx.common.activity.ActivityStack;
import com.zero.xbzx.common.log.Logger;
import com.zero.xbzx.common.mvp.base.BaseViewDelegate;
import com.zero.xbzx.common.util.DensityUtil;
import com.zero.xbzx.common.util.NetworkUtil;
import com.zero.xbzx.module.chat.listener.ChatCallbacks;
import com.zero.xbzx.module.chat.listener.ChatMessageManager;
import com.zero.xbzx.module.chat.page.adapter.action.MessageActionListener;
import com.zero.xbzx.module.chat.page.adapter.holder.ImMessageAdapter;
import com.zero.xbzx.module.chat.page.dialog.OrderInfoDialog;
import com.zero.xbzx.module.chat.page.helper.ChatActionHelper;
import com.zero.xbzx.module.chat.page.presenter.GroupItemClickListener;
import com.zero.xbzx.module.chat.page.presenter.TeacherChatActivity;
import com.zero.xbzx.module.chat.reminder.ChatReminderPrefs;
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

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Also acts as the keyboard's function-panel listener so that opening the panel scrolls the chat
 * to its last message.
 */
public class TeacherChatView extends BaseViewDelegate implements FuncLayout.OnFuncKeyBoardListener {

    @Override
    protected int getLayoutId() {
        return R.layout.teacher_chat_activity;
    }

    /**
     * Current question group; replaced by updateGroupInfo and setGroup, and read by every send,
     * popup and listener callback.
     */
    private AoGroup group;

    public XhsEmoticonsKeyBoard keyboard;
    private RecyclerView chatList;

    private TextView titleView;

    private ImMessageAdapter adapter;

    private MessageActionListener messageCallback;
    private GroupItemClickListener itemClickListener;

    /**
     * Last status seen by updateGroupInfo; starts at 0, so the first update with any other status
     * rebuilds the function grid.
     */
    private int groupStatus;

    private MaterialDialog alertDialog;

    /**
     * Title-bar countdown started by startAnswerCountdown; cancelled before each restart and when
     * the status leaves 4–6.
     */
    private CountDownTimer expireTimer;
    /**
     * Action-button countdown owned by startQuotationTimer; showActionButtonText and
     * cancelAnswerTimer stop it so its ticks cannot overwrite the button text.
     */
    private CountDownTimer answerTimer;

    private OrderInfoDialog groupInfoDialog;

    /**
     * Set once an evaluation prompt has been shown, so later ToEvaluate messages only refresh the
     * last row instead of adding another prompt.
     */
    private boolean evaluateSent;

    /**
     * Built on the first call to showTakeVideoTips and reused afterwards.
     */
    private Dialog takeVideoDialog;
    private SimpleAppsGridView appsGrid;
    private VoiceInputDialog questionDialog;
    /**
     * The order matters: views are found before the adapter and recycler setup use them, and
     * appsGrid is created here because setupListeners reads it later.
     */
    public  void init(Activity activity, AoGroup group, AppsAdapter.OnFunctionItemClickListener onFunctionItemClickListener, MessageActionListener messageCallback, GroupItemClickListener itemClickListener) {
        this.group = group;
        this.messageCallback = messageCallback;
        this.itemClickListener = itemClickListener;

        keyboard = findViewById(R.id.ek_bar);
        chatList = findViewById(R.id.rv_chat);
        titleView = findViewById(R.id.tv_title);
        titleView.setText("问题详情");
        // The adapter gets the logged-in user name, which notice messages in addNoticeMessage also
        // use as their sender.
        adapter = new ImMessageAdapter(activity, LoginPrefs.getUserName(), messageCallback);

        initRecyclerView();

        SimpleCommonUtils.initEmoticonsEditText(keyboard.getEtChat());
        keyboard.setAdapter(SimpleCommonUtils.getCommonAdapter(activity, emoticonListener));
        keyboard.addOnFuncKeyBoardListener(this);

        appsGrid = new SimpleAppsGridView(activity, onFunctionItemClickListener);
        // Replaces whatever function view the keyboard held with the apps grid built from the
        // caller's item-click listener.
        keyboard.removeFuncView();
        keyboard.addFuncView(appsGrid);
        refreshMoney();
        scrollToBottom();

        // Shows the video requirement notice only for an invited-teacher group in mode 1 while the
        // reminder preference is still off; the "don't remind" button turns that preference on and
        // stops later notices.
        if (this.group.isTeacherInvitedCache() && this.group.getMode() == 1 && !ChatReminderPrefs.isAnswerVideoReminderEnabled()) {
            showVideoRequirementDialog();
        }
    }

    private void refreshMoney() {
        TextView questionMoney = findViewById(R.id.tv_question_money);
        // Integer division by 100, so 1999 becomes 19 and any fraction is dropped; a null group
        // shows 0.
        int finalQuotation = group == null ? 0 : group.getMoney() / 100;
        questionMoney.setText(getContext().getString(R.string.teacher_question_money, finalQuotation));
    }

    public void showQuestionDialog() {
        // Created lazily once and shown again on later calls.
        if (questionDialog == null) {
            questionDialog = new VoiceInputDialog(getContext());
        }
        questionDialog.show();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initRecyclerView() {
        chatList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        chatList.setAdapter(adapter);
        chatList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        // Starting a drag collapses the keyboard and any open function panel so
                        // the list can use the space.
                        keyboard.reset();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Refreshes the function grid for the current group status and rebinds the send, voice toggle
     * and input-resize handlers; includeMainBoard is passed through to the grid unchanged.
     */
    public void setupListeners(boolean includeMainBoard) {
        appsGrid.setShowData(group.getStatus(), false, includeMainBoard);
        // Whenever the input box changes size, for example when the soft keyboard opens, the list
        // is scrolled back to its last message.
        keyboard.getEtChat().setOnSizeChangedListener((w, h, oldw, oldh) -> onSizeChanged(w, h, oldw, oldh));
        keyboard.getBtnSend().setOnClickListener(this::onSendClick);
        keyboard.getVoiceOrText().setOnClickListener(this::onVoiceOrTextClick);
    }

    private void onSizeChanged(int w, int h, int oldw, int oldh) {
        scrollToBottom();
    }

    private void onSendClick(View v) {
        // Sending is deferred to NetworkUtil, which runs it only when a connection is present.
        NetworkUtil.runWhenConnected(this::sendTextMessage);
    }

    private void sendTextMessage() {
        // The list scrolls even when the text is empty, and an empty input is dropped without
        // sending anything.
        String content = keyboard.getEtChat().getText().toString();
        scrollToBottom();
        if (content.equals("")) {
            return;
        }
        ChatActionHelper.sendTextMessage(content, group, false);
        // The input is cleared only after the send call returns, so a failed send that throws
        // keeps the typed text.
        keyboard.getEtChat().setText("");
    }

    private void onVoiceOrTextClick(View v) {
        NetworkUtil.runWhenConnected(() -> switchToVoice(v));
    }

    private void switchToVoice(View view) {
        // Only the voice/text toggle button switches the keyboard into voice mode and wires the
        // finished recording to sendVoiceMessage.
        if (view.getId() == R.id.btn_voice_or_text) {
            keyboard.setVideoText();
            keyboard.getBtnVoice().setFinishRecorderCallBack(recorderCallback);
        }
    }

    /**
     * Locks the input area: the hint is set from a string resource id, the text box and voice
     * toggle are disabled, and the keyboard is reset.
     */
    public void findCachedView(int status) {
        keyboard.getEtChat().setHint(status);
        keyboard.getEtChat().setFocusable(false);
        keyboard.getEtChat().setEnabled(false);
        keyboard.getVoiceOrText().setClickable(false);
        keyboard.getVoiceOrText().setEnabled(false);
        keyboard.setClickFalse();
        keyboard.reset();
    }

    /**
     * Method reference that forwards each finished recording's duration and file path to
     * sendVoiceMessage.
     */
    private AudioRecordCompatButton.AudioFinishRecorderCallBack recorderCallback = this::sendVoiceMessage;

    public void sendVoiceMessage(float duration, String filePath) {
        ChatActionHelper.sendVoiceMessage(filePath, group, duration, false);
    }

    private void scrollToBottom() {
        // The scroll is posted after a layout request so that it runs once newly added rows have
        // been measured; scrolling at once could stop short of the latest item.
        chatList.requestLayout();
        chatList.post(this::doScrollToBottom);
    }

    private void doScrollToBottom() {
        chatList.scrollToPosition(adapter.getItems().size() - 1);
    }

    /**
     * Replaces the stored group, resets the title and price, shows the "more" icon, then picks
     * which keyboard state and countdown apply for the new status.
     */
    public void updateGroupInfo(AoGroup group) {
        this.group = group;
        titleView.setText("问题详情");
        Logger.debug("TeacherChatView", "initGroupInfo状态==group.getStatus():" + group.getStatus());
        refreshMoney();
        ImageView moreIcon = findViewById(R.id.iv_right);
        moreIcon.setImageResource(R.drawable.ic_more_white);
        moreIcon.setVisibility(View.VISIBLE);
        moreIcon.setOnClickListener((v) -> onMoreClick(group, v));
        // Rebuilds the grid only when the status actually changed since the last update.
        if (groupStatus != group.getStatus()) {
            groupStatus = group.getStatus();
            setupListeners(true);
        }

        // Statuses 4, 5 and 6 get the 30-minute title countdown; status 5 keeps the main board in
        // the grid while 4 and 6 do not.
        if (group.getStatus() == 4 || group.getStatus() == 5 || group.getStatus() == 6) {
            startAnswerCountdown(group.getCreateTime());
            if (group.getStatus() == 5) {
                setupListeners(true);
            } else {
                setupListeners(false);
            }
        } else {
            // Other statuses stop the title countdown; those at or above 4 still switch the
            // keyboard to its chat view.
            if (expireTimer != null) {
                expireTimer.cancel();
            }
            if (group.getStatus() >= 4) {
                keyboard.showChatView();
            }
        }
    }

    private void onMoreClick(AoGroup group, View view) {
        // The give-up entry in the popup is offered only for statuses 4 and 5.
        boolean showGiveUp = group.getStatus() == 4 || group.getStatus() == 5;
        showMorePopup(showGiveUp);
    }

    /**
     * Counts down to 30 minutes after createTime; a createTime of 0 leaves the title and any
     * running timer untouched.
     */
    private void startAnswerCountdown(long createTime) {
        if (createTime == 0) {
            return;
        }

        // Example: a group created 10 minutes ago gives 30 − 10 = 20 minutes, so the timer runs
        // for 1,200,000 ms.
        long duration = createTime + TimeUnit.MINUTES.toMillis(30) - System.currentTimeMillis();

        if (expireTimer != null) {
            expireTimer.cancel();
        }

        // When the 30 minutes have already passed, the previous timer is cancelled and the plain
        // title is restored without starting a new one.
        if (duration <= 0) {
            titleView.setText("问题详情");
            return;
        }

        expireTimer = new CountDownTimer(duration, TimeUnit.SECONDS.toMillis(1)) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Example: 125,000 ms left gives 2 minutes and 5 seconds, shown as "2分5秒"; 120,000
                // ms shows "2分" because zero parts are left out, and 45,000 ms shows "45秒".
                long minutes = millisUntilFinished / TimeUnit.MINUTES.toMillis(1);
                long seconds = (millisUntilFinished - TimeUnit.MINUTES.toMillis(minutes)) / TimeUnit.SECONDS.toMillis(1);
                String countdown = "";
                if (minutes != 0) {
                    countdown += minutes + "分";
                }
                if (seconds != 0) {
                    countdown += seconds + "秒";
                }
                titleView.setText("答题计时:" + countdown);
            }

            @Override
            public void onFinish() {
                titleView.setText("问题详情");
            }
        };

        expireTimer.start();
    }

    private void showMorePopup(boolean showGiveUp) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.popwindow_chat_view, null, false);
        TextView tvGiveup = (TextView) view.findViewById(R.id.tv_give_up);
        tvGiveup.setText("放弃解答");
        tvGiveup.setVisibility(showGiveUp ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.view_separator).setVisibility(showGiveUp ? View.VISIBLE : View.GONE);
        // The 100×100 size is replaced by the width and height set below before the window is
        // shown.
        PopupWindow window = new PopupWindow(view, 100, 100, true);
        view.findViewById(R.id.tv_help).setOnClickListener(v -> onHelpClick(window, v));
        view.findViewById(R.id.tv_report).setOnClickListener(v -> onReportClick(window, v));
        view.findViewById(R.id.tv_give_up).setOnClickListener(v -> onGiveUpClick(window, v));
        view.findViewById(R.id.tv_about_question).setOnClickListener(v -> onAboutClick(window, v));
        window.setWidth(DensityUtil.dp2px(160.0F));
        window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A transparent background drawable is set together with outside touchability so that a
        // tap outside closes the popup.
        window.setBackgroundDrawable(new ColorDrawable(0x00000000));
        window.setOutsideTouchable(true);
        window.setTouchable(true);
        // Anchored under the title bar's right icon, offset 15dp downward.
        window.showAsDropDown(findViewById(R.id.iv_right), 0, DensityUtil.dp2px(15.0F));
    }

    private void onHelpClick(PopupWindow popupWindow, View v) {
        if (itemClickListener != null) {
            // The popup entries report fixed codes to the presenter: 1 for help, 2 for report and
            // 3, from the confirm dialog, for giving up.
            itemClickListener.onItemClick(1, group);
        }
        popupWindow.dismiss();
    }

    private void onReportClick(PopupWindow popupWindow, View v) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(2, group);
        }
        popupWindow.dismiss();
    }

    private void onGiveUpClick(PopupWindow popupWindow, View v) {
        showGiveUpDialog();
        popupWindow.dismiss();
    }

    private void onAboutClick(PopupWindow popupWindow, View v) {
        if (groupInfoDialog == null) {
            // Built once with the group current at the first click; later calls show that same
            // dialog again.
            groupInfoDialog = new OrderInfoDialog(getContext(), group);
        }
        groupInfoDialog.show();
        popupWindow.dismiss();
    }

    /**
     * Confirmation step for giving up: "continue" just closes the dialog, and only the give-up
     * button reports code 3 to the item click listener.
     */
    private void showGiveUpDialog() {
        Dialog dialog = new Dialog(getContext(), R.style.custom_dialog2);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_give_up_answer, null, false);
        view.findViewById(R.id.tv_continue_answer).setOnClickListener(v -> dismissDialog(dialog, v));
        view.findViewById(R.id.tv_give_up).setOnClickListener(v -> onGiveUpConfirm(dialog, v));
        dialog.setContentView(view);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    private static void dismissDialog(Dialog dialog, View v) {
        dialog.dismiss();
    }

    private void onGiveUpConfirm(Dialog dialog, View v) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(3, group);
        }
        dialog.dismiss();
    }

    /**
     * Hands the whole list to adapter.setItems and scrolls down; nothing happens before init has
     * built the adapter.
     */
    public void addMessages(List<AoMessage> messages) {
        if (this.adapter != null) {
            this.adapter.setItems(messages);
            scrollToBottom();
        }
    }

    public void addMessage(AoMessage message) {
        if (this.adapter != null) {
            this.adapter.addMessage(message);
            scrollToBottom();
        }
    }

    /**
     * Makes the action button visible and routes its clicks to the caller.
     */
    public void setActionQuotationAndClickListener(View.OnClickListener actionListener) {
        keyboard.showActionButton();
        keyboard.getActionButton().setOnClickListener(actionListener);
    }

    public void showActionButtonText(String text) {
        // Stops the action-button countdown first so a pending tick cannot replace the fixed text,
        // then shows the text on a disabled button.
        if (answerTimer != null) {
            answerTimer.cancel();
        }
        keyboard.showActionButton();
        keyboard.getActionButton().setText(text);
        keyboard.getActionButton().setEnabled(false);
    }

    public void showGrabFailedDialog() {
        // One MaterialDialog is kept; if it already exists it is dismissed and refilled instead of
        // stacking a second copy.
        if (alertDialog == null) {
            alertDialog = new MaterialDialog(getContext());
        } else {
            alertDialog.dismiss();
        }

        alertDialog.setTitle("抢答失败");
        alertDialog.setMessage("手慢了～～问题已经被其他老师抢走了，下次再接再厉吧！");
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setPositiveButton("知道了", v -> onGrabFailedConfirm(v));

        alertDialog.show();
    }

    private void onGrabFailedConfirm(View v) {
        alertDialog.dismiss();
        // Confirming closes every open TeacherChatActivity on the activity stack, leaving the
        // question screen.
        ActivityStack.getInstance().finishActivityOfClass(TeacherChatActivity.class);
    }

    private void showVideoRequirementDialog() {
        MaterialDialog dialog = new MaterialDialog(getContext());
        dialog.setTitle("抢答须知");
        dialog.setMessage("为提高平台服务质量，答题老师必须为学生提供答题视频讲解，否则将无法结束答题。");
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setNegativeButton("不再提示", v -> onDontRemindClick(dialog, v));
        dialog.setPositiveButton("知道了", v -> onKnownClick(dialog, v));

        dialog.show();

        // The negative button is recoloured only after show(), once the dialog's buttons exist.
        dialog.getNegativeButton().setTextColor(Color.parseColor("#999999"));
    }

    private static void onDontRemindClick(MaterialDialog dialog, View v) {
        // Turning this preference on is what makes the check in init skip the notice next time.
        ChatReminderPrefs.enableAnswerVideoReminder();
        dialog.dismiss();
    }

    private static void onKnownClick(MaterialDialog dialog, View v) {
        dialog.dismiss();
    }

    public void showVideoTipDialog() {
        MaterialDialog dialog = new MaterialDialog(getContext());
        dialog.setTitle("提示");
        dialog.setMessage("视频解答是老师们“义不容辞”的工作，先给学生录个讲解视频再提交答案吧～");
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setPositiveButton("知道了", v -> onVideoTipConfirm(dialog, v));

        dialog.show();
    }

    private static void onVideoTipConfirm(MaterialDialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * Later calls only reshow the existing dialog, so its start-record button keeps the runnable
     * passed on the first call.
     */
    public void showTakeVideoTips(final Runnable runnable) {
        if (takeVideoDialog != null) {
            if (!takeVideoDialog.isShowing()) {
                takeVideoDialog.show();
            }
            return;
        }

        takeVideoDialog = new Dialog(getContext(), R.style.custom_dialog2);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_take_video_tips, null);
        view.findViewById(R.id.tv_close).setOnClickListener(v -> onCloseTipClick(v));
        ((CheckBox) view.findViewById(R.id.cb_show_state)).setOnCheckedChangeListener((cb, c) -> onShowStateChanged(cb, c));

        view.findViewById(R.id.tv_start_record).setOnClickListener(v -> onStartRecordClick(runnable, v));

        takeVideoDialog.setContentView(view);

        // The dialog fills the screen width less 40dp; the window can be null, so the layout
        // change is skipped in that case.
        if (takeVideoDialog.getWindow() != null) {
            takeVideoDialog.getWindow().setLayout(DensityUtil.getScreenWidth() - DensityUtil.dp2px(40.0F), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        takeVideoDialog.setCancelable(false);
        takeVideoDialog.setCanceledOnTouchOutside(false);

        takeVideoDialog.show();
    }

    private void onCloseTipClick(View v) {
        takeVideoDialog.dismiss();
    }

    private static void onShowStateChanged(CompoundButton cb, boolean c) {
        ChatReminderPrefs.setTakeVideoTipsReminder(c);
    }

    private void onStartRecordClick(Runnable runnable, View v) {
        // Runs the caller's recording action, if one was given, before closing the tips dialog.
        if (runnable != null) {
            runnable.run();
        }
        takeVideoDialog.dismiss();
    }

    public void cancelAnswerTimer() {
        if (answerTimer != null) {
            answerTimer.cancel();
        }
    }

    /**
     * expiredAt is an epoch time in milliseconds; a time already past disables the button with the
     * timeout text and removes this group from the chat group cache without starting a timer.
     */
    public void startQuotationTimer(long expiredAt) {
        long now = System.currentTimeMillis();
        if (expiredAt < now) {
            keyboard.getActionButton().setText(R.string.teacher_quotation_timeout);
            keyboard.getActionButton().setEnabled(false);
            Logger.debugObjects("TeacherChatView", "聊天页面条目竞价超时移除分组信息==\n", group.getGroupName());
            ChatMessageManager.getInstance().getGroupCache().removeGroup(group.getGroupId());
            return;
        }
        // Any earlier action-button countdown is cancelled so only one timer writes to the button.
        if (answerTimer != null) {
            answerTimer.cancel();
            answerTimer = null;
        }
        // Ticks every second; the minute and second split works as in the title countdown, so
        // 65,000 ms left reads "1分5秒".
        answerTimer = new CountDownTimer(expiredAt - now, TimeUnit.SECONDS.toMillis(1)) {
            @Override
            public void onTick(long millisUntilFinished) {
                long minutes = millisUntilFinished / TimeUnit.MINUTES.toMillis(1);
                long seconds = (millisUntilFinished - TimeUnit.MINUTES.toMillis(minutes)) / TimeUnit.SECONDS.toMillis(1);
                String countdown = "";
                if (minutes != 0) {
                    countdown += minutes + "分";
                }
                if (seconds != 0) {
                    countdown += seconds + "秒";
                }

                // Mode 1 groups show the answer-duration text and other modes the
                // quotation-duration text, both filled with the countdown string.
                if (group.getMode() == 1) {
                    keyboard.getActionButton().setText(getContext().getString(R.string.teacher_answer_duration, countdown));
                } else {
                    keyboard.getActionButton().setText(getContext().getString(R.string.teacher_quotation_duration, countdown));
                }
            }

            @Override
            public void onFinish() {
                // On expiry, mode 1 also posts a local notice into the chat; both modes disable
                // the button and drop the group from the group cache.
                if (group.getMode() == 1) {
                    keyboard.getActionButton().setText("抢答已超时");
                    addNoticeMessage("你已超过问题的抢答时间，问题将自动移除，请下次再接再厉。");
                } else {
                    keyboard.getActionButton().setText("报价超时，问题将会从您的首页移除");
                }
                keyboard.getActionButton().setEnabled(false);
                Logger.debugObjects("TeacherChatView", "聊天页面竞价按钮倒计时结束移除分组信息==\n", group.getGroupName());
                ChatMessageManager.getInstance().getGroupCache().removeGroup(group.getGroupId());
            }
        };
        answerTimer.start();
    }

    /**
     * Builds a notice message that exists only in the adapter, marked with the current user as
     * sender, and scrolls to show it.
     */
    private void addNoticeMessage(String content) {
        AoMessage message = new AoMessage();
        message.setType(ImContentType.Notice);
        message.setMessage(content);
        message.setSender(LoginPrefs.getUserName());
        adapter.addMessage(message);
        scrollToBottom();
    }

    /**
     * Safe to call before init only because of the null check on the keyboard.
     */
    public void setInputText(String text) {
        if (keyboard != null) {
            keyboard.getEtChat().setText(text);
        }
    }

    /**
     * Inserts emoji or emoticon text at the cursor, or deletes through SimpleCommonUtils for the
     * delete key; big-image emoticons and items with empty content add nothing.
     */
    private EmoticonClickListener emoticonListener = new EmoticonClickListener() {
        @Override
        public void onEmoticonClick(Object o, int actionType, boolean isDelBtn) {
            if (isDelBtn) {
                SimpleCommonUtils.delClick(keyboard.getEtChat());
            } else {
                if (o == null) {
                    return;
                }

                if (actionType != Constants.EMOTICON_CLICK_BIGIMAGE) {
                    String content = null;
                    if (o instanceof EmojiBean) {
                        content = ((EmojiBean) o).emoji;
                    } else if (o instanceof EmoticonEntity) {
                        content = ((EmoticonEntity) o).getContent();
                    }

                    if (TextUtils.isEmpty(content)) {
                        return;
                    }
                    // Inserting at the selection start keeps the cursor position instead of
                    // appending at the end.
                    int index = keyboard.getEtChat().getSelectionStart();
                    Editable editable = keyboard.getEtChat().getText();
                    editable.insert(index, content);
                }
            }
        }
    };

    /**
     * Receives message events for every group and drops those whose group id differs from the
     * current group before touching the adapter.
     */
    private ChatCallbacks.ListCallback<AoMessage> messageListener = new ChatCallbacks.ListCallback<AoMessage>() {
        @Override
        public void onLoadedAll(List<AoMessage> all) {
        }

        @Override
        public void onLoaded(AoMessage message) {
            // A null message or one from another group is ignored.
            if (message != null && message.getGroupId().equals(group.getGroupId())) {
                if (message.getType() == ImContentType.ToEvaluate) {
                    // Once a prompt has been shown, a repeated ToEvaluate only refreshes the last
                    // row.
                    if (evaluateSent) {
                        adapter.notifyItemChanged(adapter.getItems().size() - 1);
                    } else {
                        //主要是清理掉重复的
                        if (adapter.getItems().size() > 1) {
                            // Before the first prompt is added, an earlier evaluation prompt in
                            // the last row is removed, matched by its fixed question text.
                            String lastContent = ((AoMessage) adapter.getItems().get(adapter.getItems().size() - 1)).getMessage();
                            if (!TextUtils.isEmpty(lastContent) && lastContent.contains("说说你对老师的印象如何")) {
                                adapter.removeLastMessage();
                            }
                        }
                        // A second pass checks the row before last for the same prompt text and
                        // removes it in place, followed by a full list refresh.
                        if (adapter.getItems().size() > 2) {
                            String lastSecondContent = ((AoMessage) adapter.getItems().get(adapter.getItems().size() - 2)).getMessage();
                            if (!TextUtils.isEmpty(lastSecondContent) && lastSecondContent.contains("说说你对老师的印象如何")) {
                                adapter.getItems().remove(adapter.getItems().size() - 2);
                                adapter.notifyDataSetChanged();
                            }
                        }
                        // onInserted still sees evaluateSent as false here, so it adds the prompt;
                        // setting the flag afterwards repeats what onInserted already did.
                        onInserted(message);
                        evaluateSent = true;
                    }
                } else if (adapter.getItems().contains(message)) {
                    adapter.refreshMessage(message);
                } else {
                    onInserted(message);
                }
            }
        }

        @Override
        public void onEmpty() {
        }

        @Override
        public void onUpdated(AoMessage message) {
            // Removes the matching message from the list and redraws the whole list.
            if (adapter != null) {
                if (group.getGroupId().equals(message.getGroupId())) {
                    adapter.getItems().remove(message);
                    adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        public void onInserted(AoMessage message) {
            if (adapter != null) {
                if (group.getGroupId().equals(message.getGroupId())) {
                    // Allows at most one evaluation prompt to be added; further ones only refresh
                    // the last row.
                    if (message.getType() == ImContentType.ToEvaluate) {
                        if (!evaluateSent) {
                            adapter.addMessage(message);
                            evaluateSent = true;
                        } else {
                            adapter.notifyItemChanged(adapter.getItems().size() - 1);
                        }
                    } else {
                        adapter.addMessage(message);
                    }
                }
            }
            // Scrolls even when the message was ignored or the adapter is missing, so this relies
            // on init having run first.
            scrollToBottom();
        }

        @Override
        public void onUpdatedAll(List<AoMessage> list) {
            // Keeps only messages of the current group and passes them to adapter.addItems; a null
            // or empty list only scrolls.
            if (adapter != null && list != null && !list.isEmpty()) {
                List<AoMessage> messages = new ArrayList<>();
                for (AoMessage message : list) {
                    if (group.getGroupId().equals(message.getGroupId())) {
                        messages.add(message);
                    }
                }
                adapter.addItems(messages);
            }

            scrollToBottom();
        }

        @Override
        public void onInsertedAll(List<AoMessage> list) {
            if (list != null && !list.isEmpty() && adapter != null) {
                // Marks the prompt as shown when the batch ends with a ToEvaluate message, so a
                // later single prompt does not add another one.
                if (list.get(list.size() - 1).getType() == ImContentType.ToEvaluate) {
                    evaluateSent = true;
                }
                // The whole batch, unfiltered by group, goes to addMessages.
                addMessages(list);
            }
        }
    };

    /**
     * Both path getters delegate to the adapter and return null before init has created it.
     */
    public ArrayList<String> getImagePaths() {
        if (adapter != null) {
            return adapter.getImageUrls();
        }

        return null;
    }

    public ArrayList<String> getFilePaths() {
        if (adapter != null) {
            return adapter.getIssueImageUrls();
        }

        return null;
    }

    /**
     * Opening the function panel shrinks the list, so it is scrolled back to the latest message.
     */
    @Override
    public void OnFuncPop(int height) {
        scrollToBottom();
    }

    @Override
    public void OnFuncClose() {
    }

    /**
     * The owner registers this callback with the message source; the view never registers it
     * itself.
     */
    public ChatCallbacks.ListCallback<AoMessage> getMessageListener() {
        return messageListener;
    }

    public void refreshMessages() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public AoGroup getGroup() {
        return group;
    }

    /**
     * Only swaps the stored group; unlike updateGroupInfo it does not refresh the title, price,
     * timers or keyboard.
     */
    public void setGroup(AoGroup group) {
        this.group = group;
    }
}
