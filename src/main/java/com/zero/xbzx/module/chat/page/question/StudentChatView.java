/*
 * Drives the student side of a question chat screen: the message list, an emoticon, voice and apps
 * keyboard, a top-right menu, payment dialogs and a running timer for a question nobody has
 * answered yet. initChat must run first because it binds the views, builds the adapter and creates
 * the apps grid that refreshView and updateGroupInfo use to wire the send, voice and
 * status-dependent controls. Messages arrive through the callback returned by getMessageListener,
 * which filters by the current group id and uses evaluateSent to avoid adding a second evaluation
 * prompt. The countdown ticks each second while the action text is visible, writing a
 * raise-the-bounty notice into the local message database after five minutes and removing it after
 * twenty-five.
 */
package com.zero.xbzx.module.chat.page.question;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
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
import com.zero.xbzx.common.activity.ActivityStack;
import com.zero.xbzx.common.db.GreenDaoManager;
import com.zero.xbzx.common.log.Logger;
import com.zero.xbzx.common.mvp.base.BaseViewDelegate;
import com.zero.xbzx.common.util.DateUtils2;
import com.zero.xbzx.common.util.DensityUtil;
import com.zero.xbzx.common.util.NetworkUtil;
import com.zero.xbzx.greendao.gen.AoMessageDao;
import com.zero.xbzx.module.chat.listener.ChatCallbacks;
import com.zero.xbzx.module.chat.listener.ChatMessageManager;
import com.zero.xbzx.module.chat.page.adapter.action.MessageActionListener;
import com.zero.xbzx.module.chat.page.adapter.holder.CheckTeacherHolder;
import com.zero.xbzx.module.chat.page.adapter.holder.ImMessageAdapter;
import com.zero.xbzx.module.chat.page.dialog.OrderInfoDialog;
import com.zero.xbzx.module.chat.page.dialog.PayDialog;
import com.zero.xbzx.module.chat.page.dialog.PayQuestionDialog;
import com.zero.xbzx.module.chat.page.helper.ChatActionHelper;
import com.zero.xbzx.module.chat.page.presenter.GroupItemClickListener;
import com.zero.xbzx.module.chat.page.presenter.StudentChatActivity;
import com.zero.xbzx.module.login.prefs.LoginPrefs;
import com.zero.xbzx.module.question.VoiceInputDialog;
import com.zero.xbzx.module.question.presenter.QuestionActivity;
import com.zero.xbzx.ui.chatview.Constants;
import com.zero.xbzx.ui.chatview.SimpleCommonUtils;
import com.zero.xbzx.ui.chatview.XhsEmoticonsKeyBoard;
import com.zero.xbzx.ui.chatview.keyboard.adapter.AppsAdapter;
import com.zero.xbzx.ui.chatview.keyboard.data.EmoticonEntity;
import com.zero.xbzx.ui.chatview.keyboard.emoticon.FuncLayout;
import com.zero.xbzx.ui.chatview.keyboard.interfaces.EmoticonClickListener;
import com.zero.xbzx.ui.chatview.keyboard.utils.StringUtil;
import com.zero.xbzx.ui.chatview.keyboard.view.SimpleAppsGridView;
import com.zero.xbzx.ui.chatview.voice.AudioRecordCompatButton;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.greendao.query.QueryBuilder;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import com.sj.emoji.EmojiBean;

/**
 * Implements the function-panel listener so that opening the keyboard's extra panel scrolls the
 * chat to its newest message.
 */
public class StudentChatView extends BaseViewDelegate implements
        FuncLayout.OnFuncKeyBoardListener {

    private GroupItemClickListener itemListener;
    private SimpleAppsGridView appsGrid;

    private TextView titleText;
    private RecyclerView chatList;
    public XhsEmoticonsKeyBoard keyboard;
    private ImMessageAdapter adapter;
    public AoGroup group;
    private PayDialog infoDialog;
    /**
     * Last status handled by updateGroupInfo; it starts at 0, so the first call refreshes the view
     * unless the group status is also 0.
     */
    private int groupStatus;
    private VoiceInputDialog questionDialog;
    /**
     * The one running countdown subscription, shared by startCountdown, showQuestionCancelled,
     * stopTimer and the tick itself; each of them nulls it after disposing so later null checks
     * skip it.
     */
    private Disposable timerDisposable;
    private PayQuestionDialog priceDialog;
    /**
     * Obtained once in the constructor from the GreenDao session and used only to count, insert
     * and delete add-money notice rows.
     */
    private AoMessageDao messageDao;
    /**
     * Becomes true once a ToEvaluate message is shown or ends a bulk insert; nothing in this class
     * sets it back, so later evaluation prompts only refresh the last row.
     */
    private boolean evaluateSent;

    @Override
    protected int getLayoutId() {
        return R.layout.student_chat_activity;
    }

    public StudentChatView() {
        messageDao = GreenDaoManager.getInstance().getDaoSession().getAoMessageDao();
    }

    /**
     * Binds the title, list and keyboard, then builds the adapter with the logged-in user name so
     * it can tell the user's own messages from others. Must precede refreshView, which
     * dereferences appsGrid.
     */
    public void initChat(Activity activity, AoGroup group, AppsAdapter.OnFunctionItemClickListener appsListener,
                         MessageActionListener messageListener, GroupItemClickListener listener) {
        this.group = group;
        itemListener = listener;
        keyboard = findViewById(R.id.ek_bar);
        chatList = findViewById(R.id.rv_chat);
        titleText = findViewById(R.id.tv_title);
        titleText.setText("问题详情");
        // The adapter has to exist before initRecyclerView, which attaches it to the list.
        adapter = new ImMessageAdapter(activity, LoginPrefs.getUserName(), messageListener
        );
        initRecyclerView();

        SimpleCommonUtils.initEmoticonsEditText(keyboard.getEtChat());
        keyboard.setAdapter(SimpleCommonUtils.getCommonAdapter(activity, emoticonClickListener));
        keyboard.addOnFuncKeyBoardListener(this);
        appsGrid = new SimpleAppsGridView(activity, appsListener);
        // Clears the keyboard's default function view so the apps grid is its only panel.
        keyboard.removeFuncView();
        keyboard.addFuncView(appsGrid);
        refreshList();
    }

    /**
     * An existing dialog is reused, so msg and ok only apply when a new one is built. The dismiss
     * listener nulls the field, so the next call after a dismissal builds a dialog with the new
     * text.
     */
    public void showInfoDialog(String msg, String ok) {
        if (infoDialog == null) {
            infoDialog = new PayDialog(getContext(), msg, ok);
        }
        infoDialog.show();
        infoDialog.setOnDismissListener(dialog -> infoDialog = null);
    }

    /**
     * Unlike infoDialog, this dialog is kept and reused for every later call.
     */
    public void showQuestionDialog() {
        if (questionDialog == null)
            questionDialog = new VoiceInputDialog(getContext());
        questionDialog.show();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initRecyclerView() {
        chatList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        chatList.setAdapter(adapter);
        chatList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Starting a drag collapses the keyboard and its panels so the list gets the room.
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        keyboard.reset();
                        break;
                    default:
                        break;
                }
            }
        });

    }

    /**
     * Passes the current group status to the apps grid, then sets the send and voice handlers;
     * both handlers only run their work when the network is connected.
     */
    public void refreshView(boolean refreshAll) {
        appsGrid.setShowData(group.getStatus(), false, refreshAll);
        keyboard.getEtChat().setOnSizeChangedListener((w, h, ow, oh) -> refreshList());

        keyboard.getBtnSend().setOnClickListener(v -> NetworkUtil.runWhenConnected(() -> {
            String inputText = keyboard.getEtChat().getText().toString();
            // The list is scrolled before the empty check, so tapping send with a blank field
            // still jumps to the newest message.
            refreshList();
            if (inputText.equals(""))
                return;
            ChatActionHelper.sendTextMessage(
                    inputText, group, false);
            // The input is cleared only after a non-empty text has been handed to
            // ChatActionHelper.
            keyboard.getEtChat().setText("");
        }));

        keyboard.getVoiceOrText().setOnClickListener(v -> {
            NetworkUtil.runWhenConnected(() -> {
                // Switching to voice mode attaches recorderCallBack, so a finished recording is
                // sent as a voice message for this group.
                if (v.getId() == R.id.btn_voice_or_text) {
                    keyboard.setVideoText();
                    keyboard.getBtnVoice().setFinishRecorderCallBack(recorderCallBack);
                }
            });
        });
    }

    /**
     * Locks the input and replaces it with a finish and re-ask control; tapping it closes
     * StudentChatActivity and opens QuestionActivity so the student can post a new question.
     */
    public void findCachedView(int checkTeacherLayoutState) {
        keyboard.setClickFalse();
        keyboard.reset();
        keyboard.showQuestionFinishAndReAskTextView();
        keyboard.getQuestionFinishAndAskTextView().setOnClickListener(v -> {
            ActivityStack.getInstance().finishActivityOfClass(StudentChatActivity.class);
            Intent intent = new Intent(getContext(), QuestionActivity.class); // 问题重问
            getContext().startActivity(intent);
        });
    }

    /**
     * Builds a Bonus message from the current user that wraps the invitation; it goes into the
     * adapter only and is not written to the database.
     */
    private void addInvitationMessage(Invitation invitation) {
        AoMessage message = new AoMessage();
        message.setSender(LoginPrefs.getUserName());
        message.setType(ImContentType.Bonus);
        message.setInvitation(invitation);
        adapter.addMessage(message);
    }

    /**
     * Check-teacher messages are restored first, so an empty or null list still returns them to
     * the adapter but skips the scroll. Each invitation's content must be an Invitation or the
     * cast throws.
     */
    public void showInvitations(List<AoInvitation> invitations) {
        clearCheckTeachers();
        if (invitations != null && invitations.size() > 0) {
            for (int i = 0; i < invitations.size(); i++) {
                addInvitationMessage((Invitation) invitations.get(i).getContent());
            }
            refreshList();
        }
    }

    /**
     * Moves the messages held in the static CheckTeacherHolder.shownMessages into the adapter and
     * then empties that shared list, so a second call adds nothing.
     */
    public void clearCheckTeachers() {
        adapter.addMessages(CheckTeacherHolder.shownMessages);
        CheckTeacherHolder.shownMessages.clear();
    }

    private void sendVoice(float seconds, String filePath) {
        ChatActionHelper.sendVoiceMessage(filePath, group, seconds, false);
    }

    /**
     * The scroll is posted so it runs after the requested layout pass, when the list holds its
     * current item count.
     */
    private void refreshList() {
        chatList.requestLayout();
        chatList.post(this::scrollToLast);
    }

    /**
     * Scrolls to the last adapter position, for example position 9 when there are 10 items.
     */
    private void scrollToLast() {
        chatList.scrollToPosition(adapter.getItems().size() - 1);
    }

    /**
     * The delete key removes through delClick; big-image clicks are ignored; emoji and emoticon
     * entities insert their text; any other object or empty text is dropped.
     */
    private EmoticonClickListener emoticonClickListener = new EmoticonClickListener() {

        @Override
        public void onEmoticonClick(Object o, int actionType, boolean isDelBtn) {

            if (isDelBtn) {
                SimpleCommonUtils.delClick(keyboard.getEtChat());
            } else {
                if (o == null) {
                    return;
                }

                if (actionType != Constants.EMOTICON_CLICK_BIGIMAGE) {

                    String content;
                    if (o instanceof EmojiBean) {
                        content = ((EmojiBean) o).emoji;
                    } else if (o instanceof EmoticonEntity) {
                        content = ((EmoticonEntity) o).getContent();
                    } else {
                        return;
                    }

                    if (TextUtils.isEmpty(content)) {
                        return;
                    }
                    // Inserting at the selection start places the emoticon at the cursor rather
                    // than appending it to the end.
                    int index = keyboard.getEtChat().getSelectionStart();
                    Editable editable = keyboard.getEtChat().getText();
                    editable.insert(index, content);
                }
            }
        }
    };

    /**
     * Stores the new group and shows the more button. The view refreshes when the status differs
     * from the last one seen, and again for every status other than 沟通中, so a change to such a
     * status refreshes twice.
     */
    public void updateGroupInfo(AoGroup group) {
        this.group = group;
        titleText.setText("问题详情");
        Logger.debug("StudentChatView", "initGroupInfo状态==group.getStatus():" + group.getStatus());
        ImageView more = findViewById(R.id.iv_right);
        more.setImageResource(R.drawable.ic_more_white);
        more.setVisibility(View.VISIBLE);
        more.setOnClickListener(v -> showMorePopup());
        if (groupStatus != group.getStatus()) {
            groupStatus = group.getStatus();
            refreshView(true);
        }
        if (group.getStatus() != StudentStatus.沟通中.getStatus()) {
            refreshView(true);
        }
    }

    /**
     * Forwards a finished recording's length and file path to sendVoice; refreshView attaches it
     * when the voice mode is toggled on.
     */
    private AudioRecordCompatButton.AudioFinishRecorderCallBack recorderCallBack =
            (seconds, filePath) -> sendVoice(seconds, filePath);

    /**
     * Inflates a fresh popup each time, hiding the give-up entry and its separator and showing
     * report. Help and report send codes 1 and 2 to itemListener, and about-question opens an
     * OrderInfoDialog.
     */
    private void showMorePopup() {
        View contentView = LayoutInflater.from(getContext())
                .inflate(R.layout.popwindow_chat_view, null, false);
        TextView giveUp = contentView.findViewById(R.id.tv_give_up);
        giveUp.setText("撤销问题");
        giveUp.setVisibility(View.GONE);
        contentView.findViewById(R.id.tv_report).setVisibility(View.VISIBLE);
        contentView.findViewById(R.id.view_separator).setVisibility(View.GONE);
        // The 100 by 100 size given here is replaced below by a 160dp width and a wrap-content
        // height.
        final PopupWindow popupWindow = new PopupWindow(
                contentView,
                100,
                100, true);
        contentView.findViewById(R.id.tv_help).setOnClickListener(v -> {
            if (itemListener != null) {
                itemListener.onItemClick(1, group);
            }
            popupWindow.dismiss();
        });
        contentView.findViewById(R.id.tv_report).setOnClickListener(v -> {
            if (itemListener != null) {
                itemListener.onItemClick(2, group);
            }
            popupWindow.dismiss();
        });
        contentView.findViewById(R.id.tv_about_question).setOnClickListener(v -> {
            // The order dialog is built once with the group current at that moment and reused
            // afterwards, even if updateGroupInfo later swaps the group.
            if (helpDialog == null) {
                helpDialog = new OrderInfoDialog(getContext(), group);
            }
            helpDialog.show();
            popupWindow.dismiss();
        });
        popupWindow.setWidth(DensityUtil.dp2px(160.0F));
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A transparent background is set together with outside touchability so that a tap outside
        // the popup dismisses it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        // Drops the popup below the more icon, shifted 15dp down.
        popupWindow.showAsDropDown(findViewById(R.id.iv_right), 0, DensityUtil.dp2px(15.0F));
    }

    private OrderInfoDialog helpDialog;

    /**
     * Opened from the underlined cancel text of the timer. Continue only closes the dialog; cancel
     * sends code 4 with the group to itemListener before closing.
     */
    private void showCancelDialog() {
        Dialog dialog = new Dialog(getContext(), R.style.custom_dialog2);
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_cancel_question, null, false);
        contentView.findViewById(R.id.tv_continue_ask).setOnClickListener(v -> {
            dialog.dismiss();
        });
        contentView.findViewById(R.id.tv_cancel).setOnClickListener(v -> {
            if (itemListener != null) {
                itemListener.onItemClick(4, group);
            }
            dialog.dismiss();
        });
        dialog.setContentView(contentView);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    @Override
    public void OnFuncPop(int height) {
        // Opening a panel shrinks the list, so it is scrolled to keep the newest message in view.
        refreshList();
    }

    @Override
    public void OnFuncClose() {
    }

    /**
     * Hands the whole list to adapter.setItems and scrolls to the end; calls made before initChat
     * are ignored because the adapter is still null.
     */
    public void addMessages(List<AoMessage> messages) {
        if (adapter != null) {
            adapter.setItems(messages);
            refreshList();
        }
    }

    public void addMessage(AoMessage message) {
        if (adapter != null) {
            adapter.addMessage(message);
            refreshList();
        }
    }

    public void setInputText(String desc) {
        if (keyboard != null) {
            keyboard.getEtChat().setText(desc);
        }
    }

    /**
     * Returns null before initChat has created the adapter.
     */
    public ArrayList<String> getImagePaths() {
        if (adapter != null) {
            return adapter.getImageUrls();
        }
        return null;
    }

    /**
     * Every handler that touches the adapter compares group ids, except onInsertedAll, which
     * passes its list on unfiltered.
     */
    private ChatCallbacks.ListCallback<AoMessage> listMessageCallback =
            new ChatCallbacks.ListCallback<AoMessage>() {
                @Override
                public void onLoaded(AoMessage obj) {
                    insertMessage(obj);
                }

                @Override
                public void onUpdated(AoMessage obj) {
                    // An updated message from this group is removed from the displayed list, and
                    // the whole list is redrawn.
                    if (adapter != null && group.getGroupId().equals(obj.getGroupId())) {
                        adapter.getItems().remove(obj);
                        adapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onLoadedAll(List<AoMessage> list) {
                }

                @Override
                public void onEmpty() {

                }

                @Override
                public void onInserted(AoMessage message) {
                    // Only non-null messages for this group are handled. A ToEvaluate message that
                    // arrives after one was already shown just redraws the last row.
                    if (message != null && message.getGroupId().equals(group.getGroupId())) {
                        if (message.getType() == ImContentType.ToEvaluate) {
                            if (evaluateSent) {
                                adapter.notifyItemChanged(adapter.getItems().size() - 1);
                            } else {
                                // 移除之前的评价提示
                                if (adapter.getItems().size() > 1) {
                                    String lastText = ((AoMessage) adapter.getItems().get(adapter.getItems().size() - 1)).getMessage();
                                    if (!TextUtils.isEmpty(lastText)
                                            && lastText.contains("说说你对老师的印象如何")) {
                                        adapter.removeLastMessage();
                                    }
                                }
                                // This runs on the list as left by the previous step: if the last
                                // of 5 items was removed, 4 remain and index 2 is checked.
                                if (adapter.getItems().size() > 2) {
                                    String prevText = ((AoMessage) adapter.getItems().get(adapter.getItems().size() - 2)).getMessage();
                                    if (!TextUtils.isEmpty(prevText)
                                            && prevText.contains("说说你对老师的印象如何")) {
                                        adapter.getItems().remove(adapter.getItems().size() - 2);
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                                insertMessage(message);
                                evaluateSent = true;
                            }
                        } else {
                            // Messages of other types update the row already shown for them
                            // instead of adding a new one.
                            adapter.refreshMessage(message);
                        }
                    }
                }

                // Adds messages for this group, adding a ToEvaluate prompt only while evaluateSent
                // is false. The scroll runs even when the message belongs to another group.
                private void insertMessage(AoMessage message) {
                    if (adapter != null && group.getGroupId().equals(message.getGroupId())) {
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
                    refreshList();
                }

                @Override
                public void onUpdatedAll(List<AoMessage> messages) {
                    // Only messages whose group id matches the open group are appended, with
                    // addItems; the list scrolls even when nothing was added.
                    if (adapter != null && messages != null && !messages.isEmpty()) {
                        List<AoMessage> newMessages = new ArrayList<>();
                        for (AoMessage msg : messages) {
                            if (group.getGroupId().equals(msg.getGroupId())) {
                                newMessages.add(msg);
                            }
                        }
                        adapter.addItems(newMessages);
                    }
                    refreshList();
                }

                @Override
                public void onInsertedAll(List<AoMessage> messages) {
                    if (messages != null && !messages.isEmpty() && adapter != null) {
                        // If a bulk load ends with an evaluation prompt, the flag is set so a
                        // later prompt does not add a duplicate.
                        if (messages.get(messages.size() - 1).getType() == ImContentType.ToEvaluate) {
                            evaluateSent = true;
                        }
                        addMessages(messages);
                    }
                }
            };

    public ChatCallbacks.ListCallback<AoMessage> getMessageListener() {
        return listMessageCallback;
    }

    public void notifyDataChanged() {
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    /**
     * Shows the timer text, stops any older subscription so only one runs, and ticks every second
     * with no initial delay, so the text updates straight away.
     */
    public void startCountdown() {
        keyboard.showActionWhiteTextView();
        if (timerDisposable != null) {
            timerDisposable.dispose();
            timerDisposable = null;
        }
        timerDisposable = Observable.interval(0L, 1L, TimeUnit.SECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Long num) -> {
                    // The timer stops itself once the action text view is hidden, for example when
                    // the keyboard switches to the add-money view.
                    if (keyboard.getActionWhiteTextView().getVisibility() == View.VISIBLE) {
                        updateTimerText();
                    } else {
                        timerDisposable.dispose();
                        timerDisposable = null;
                    }
                }, throwable -> {
                    timerDisposable = null;
                });
    }

    /**
     * The timer is stopped first so a later tick cannot overwrite the cancelled text.
     */
    public void showQuestionCancelled() {
        if (timerDisposable != null) {
            timerDisposable.dispose();
            timerDisposable = null;
        }
        keyboard.showActionWhiteTextView();
        keyboard.getActionWhiteTextView().setText("问题已被取消");
    }

    public void stopTimer() {
        if (timerDisposable != null) {
            timerDisposable.dispose();
            timerDisposable = null;
        }
    }

    /**
     * Elapsed time is counted from the group's creation time; a creation time in the future shows
     * "0秒".
     */
    private void updateTimerText() {
        String durationStr = DateUtils2.formatDuration(System.currentTimeMillis(), group.getCreateTime(), 4);
        if (System.currentTimeMillis() < group.getCreateTime()) {
            durationStr = "0秒";
        }
        // Example: a group created 7 minutes ago gives 420000 ms, which is at least 300000 and
        // below 1500000, so the notice branch runs.
        long duration = System.currentTimeMillis() - group.getCreateTime();
        // 超过5分钟提示增加赏金，超过25分钟移除该提示
        if (duration >= TimeUnit.MINUTES.toMillis(5)) {
            if (duration >= TimeUnit.MINUTES.toMillis(25)) {
                keyboard.showActionWhiteTextView();
                removeAddMoneyMessages();
            } else {
                // Called on every tick in this window; the database count inside stops a second
                // notice from being written.
                insertAddMoneyNotice(group);
                keyboard.showAddMoneyTextView();
            }
            // The add-money listener is reset on each tick past five minutes and sends code 5 with
            // the group.
            keyboard.getAddMoneyTextView().setOnClickListener(v -> {
                if (itemListener != null) {
                    itemListener.onItemClick(5, group);
                }
            });
        }
        String actionText = "问题已用时：" + durationStr + " 取消提问";
        SpannableString ss = new SpannableString(actionText);
        ClickableSpan cancelClick = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                showCancelDialog();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(true);
            }
        };
        // The span runs from the first "取" to the end, covering the trailing cancel label as long
        // as the duration text holds no such character.
        ss.setSpan(cancelClick, actionText.indexOf("取"), ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod is what routes taps on the text to the ClickableSpan.
        keyboard.getActionWhiteTextView().setMovementMethod(LinkMovementMethod.getInstance());
        keyboard.getActionWhiteTextView().setText(ss);
    }

    /**
     * A null listener leaves whatever handler that view already had.
     */
    public void showReAskLayout(View.OnClickListener reAskClick, View.OnClickListener addMoneyClick) {
        keyboard.showReAskLayout();
        if (reAskClick != null) {
            keyboard.getReAskTextView().setOnClickListener(reAskClick);
        }
        if (addMoneyClick != null) {
            keyboard.getAddMoneyAskTextView().setOnClickListener(addMoneyClick);
        }
    }

    /**
     * Shares priceDialog with showAddMoneyDialog: any open price dialog is dismissed and replaced,
     * so at most one shows, and dismissal clears the field.
     */
    public void showOrderDialog(AoGroup group) {
        if (priceDialog != null) {
            if (priceDialog.isShowing()) priceDialog.dismiss();
            priceDialog = null;
        }
        priceDialog = new PayQuestionDialog(getContext(), group.getOrderId(), group, 1, null);
        priceDialog.show();
        priceDialog.setOnDismissListener(dialog -> priceDialog = null);
    }

    public void showAddMoneyDialog(AoGroup group) {
        if (priceDialog != null) {
            if (priceDialog.isShowing()) priceDialog.dismiss();
            priceDialog = null;
        }
        // Same flow as showOrderDialog, with a title for raising the amount instead of null.
        priceDialog = new PayQuestionDialog(getContext(), group.getOrderId(), group, 1, "增加问题金额");
        priceDialog.show();
        priceDialog.setOnDismissListener(dialog -> priceDialog = null);
    }

    /**
     * Counts the group's AddQuestionMoney rows in the database and only inserts a notice when none
     * exist, so the per-second timer writes it once. The new row gets a UUID from StringUtil and
     * is both stored and shown.
     */
    private void insertAddMoneyNotice(AoGroup group) {
        QueryBuilder<AoMessage> builder = messageDao.queryBuilder();
        builder.where(builder.and(
                AoMessageDao.Properties.groupId.eq(group.getGroupId()),
                AoMessageDao.Properties.type.eq(ImContentType.AddQuestionMoney.code())
        ));
        long existCount = builder.buildCount().count();
        if (existCount <= 0) {
            AoMessage message = new AoMessage();
            message.setType(ImContentType.AddQuestionMoney);
            message.setSender(LoginPrefs.getUserName());
            message.setMessage("问题太久无人应答？试试 #增加问题赏金#");
            message.setId(StringUtil.get36UUID());
            message.setGroupId(group.getGroupId());
            message.setRecevier(group.getRecevier());
            messageDao.insert(message);
            adapter.addMessage(message);
            refreshList();
        }
    }

    /**
     * Uses the group field, so it needs a group to be set. If any notice rows exist for the group
     * they are deleted, and the group's messages are reloaded from the message store with 1001 so
     * the list matches the database.
     */
    public void removeAddMoneyMessages() {
        QueryBuilder<AoMessage> builder = messageDao.queryBuilder();
        builder.where(builder.and(
                AoMessageDao.Properties.groupId.eq(group.getGroupId()),
                AoMessageDao.Properties.type.eq(ImContentType.AddQuestionMoney.code())
        ));
        long existCount = builder.buildCount().count();
        if (existCount != 0) {
            builder.where(builder.and(
                    AoMessageDao.Properties.groupId.eq(group.getGroupId()),
                    AoMessageDao.Properties.type.eq(ImContentType.AddQuestionMoney.code())
            )).buildDelete().executeDeleteWithoutDetachingEntities();
            ChatMessageManager.getInstance().getMessageStore().loadGroupMessages(group, 1001);
        }
    }
}
