/*
 * Drives a question chat screen for one group from event-bus messages, branching on
 * AppConfig.isStudentApp(). When that is true, binding runs updateTeacherView (the quotation
 * countdown, quote button and result texts); otherwise it runs updateStudentView (countdown,
 * re-ask and closed states). An IMMessageDataBinder loads records and group info and submits
 * quotations and re-ask choices, while a QuestionChatView renders. All handlers filter against the
 * shared currentGroup, so bindGroup or updateGroup must run before events arrive, and the two
 * register methods act on the same eight listeners.
 */
package com.zero.xbzx.module.chat.page.presenter;

import android.text.TextUtils;
import android.view.View;

import com.zero.xbzx.AppInstance;
import com.zero.xbzx.R;
import com.zero.xbzx.api.chat.model.entities.AoGroup;
import com.zero.xbzx.api.chat.model.message.Invitation;
import com.zero.xbzx.api.chat.model.message.PushResultMessage;
import com.zero.xbzx.api.evaluation.CommentRequestParams;
import com.zero.xbzx.api.refunk.AoStudentAppeal;
import com.zero.xbzx.app.AppConfig;
import com.zero.xbzx.common.analytics.EventLogger;
import com.zero.xbzx.common.eventbus.Event;
import com.zero.xbzx.common.eventbus.EventBus;
import com.zero.xbzx.common.eventbus.EventSubscriber;
import com.zero.xbzx.common.log.Logger;
import com.zero.xbzx.common.prefs.SharedPrefsHelper;
import com.zero.xbzx.module.chat.handler.AskRefundHandler;
import com.zero.xbzx.module.chat.handler.EvaluationNoHandler;
import com.zero.xbzx.module.chat.handler.EvaluationSuccessHandler;
import com.zero.xbzx.module.chat.handler.ReceivePaySuccessHandler;
import com.zero.xbzx.module.chat.handler.TeacherCheckMoneyHandler;
import com.zero.xbzx.module.chat.listener.ChatMessageManager;
import com.zero.xbzx.module.chat.listener.GroupEvaluationHelper;
import com.zero.xbzx.module.chat.page.binder.IMMessageDataBinder;
import com.zero.xbzx.module.chat.page.dialog.QuotationSelectDialog;
import com.zero.xbzx.module.chat.page.dialog.StudentEvaluationDialog;
import com.zero.xbzx.module.chat.page.question.QuestionChatView;
import com.zero.xbzx.module.chat.socket.SocketManager;
import com.zero.xbzx.module.usercenter.avatar.AvatarProvider;

/**
 * 准备废弃
 */
@Deprecated
public class TeacherChatPresenter {
    /**
     * Static and shared across instances; it can only become true outside the student app, when
     * status is 5 or more.
     */
    public static boolean isInteractionClosed;
    private IMMessageDataBinder router;
    private QuestionChatView view;
    private AoGroup currentGroup;
    /**
     * Created lazily on the first quote tap and reused; its select listener submits the chosen
     * price.
     */
    private QuotationSelectDialog quotationDialog;
    /**
     * Preferences store holding the one-time answer-guide flag read by showAnswerGuideIfNeeded.
     */
    private SharedPrefsHelper guidePrefs = SharedPrefsHelper.getInstance("guide_settings");

    TeacherChatPresenter(IMMessageDataBinder router, QuestionChatView messageView) {
        this.router = router;
        this.view = messageView;
    }

    /**
     * Handles group_changed events and ignores other group ids. Outside the student app, a status
     * change to 2 refreshes messages and a change to 100 deletes and reloads stored messages with
     * 1001; in the student app, a change to 4 schedules toggleFuncView.
     */
    private EventSubscriber groupChangeListener = new EventSubscriber() {
        @Override
        public String getTag() {
            return "group_changed";
        }

        @Override
        public void onEvent(Event event) {
            if (event != null && event.getArgs().length > 0) {
                Object[] args = event.getArgs();
                AoGroup aoGroup = (AoGroup) args[0];
                if (aoGroup == null || !aoGroup.getGroupId().equals(currentGroup.getGroupId())) {
                    return;
                }
                if (aoGroup.getStatus() != currentGroup.getStatus()) {
                    if (!AppConfig.isStudentApp()) {
                        if (aoGroup.getStatus() == 2) {
                            view.refreshMessages();
                        } else if (aoGroup.getStatus() == 100) {
                            Logger.debug("IMMessageActDelegate", "删除问题超时数据==");
                            ChatMessageManager.getInstance().getMessageStore().deleteGroupMessages(currentGroup.getGroupId());
                            ChatMessageManager.getInstance().getMessageStore()
                                    .loadGroupMessages(currentGroup, 1001);
                        }
                    } else if (aoGroup.getStatus() == 4) {
                        Logger.debug("IMMessageActDelegate", "拉起功能区键盘");
                        // The runnable is posted with a 1000 ms delay, so it runs after bindGroup
                        // below has redrawn the view.
                        AppInstance.getInstance().getHandler()
                                .postDelayed(() -> toggleFuncView(), 1000);
                    }

                }
                updateGroup(aoGroup);
                // In the student app the flag is always set false here.
                isInteractionClosed = !AppConfig.isStudentApp() && currentGroup.getStatus() >= 5;
                if (isInteractionClosed) {
                    view.refreshMessages();
                }
                bindGroup(aoGroup, true);
            }
        }

        // Opens the keyboard function view with -2 unless the answer guide was shown in its place.
        private void toggleFuncView() {
            if (!showAnswerGuideIfNeeded()) {
                view.chatKeyboard.toggleFuncView(-2);
            }
        }
    };

    // Shows the answer guide only the first time; returns whether it was shown
    private boolean showAnswerGuideIfNeeded() {
        // The flag defaults to true, so the first call shows the guide and stores false; every
        // later call returns false.
        if (guidePrefs.getBoolean("show_teacher_answer", true)) {
            guidePrefs.putBoolean("show_teacher_answer", false);
            view.chatKeyboard.showGuideAnswer(false);
            return true;
        }
        return false;
    }

    private TeacherCheckMoneyHandler invitationListener =
            new TeacherCheckMoneyHandler(invitation -> onInvitation(invitation));

    private EventSubscriber voiceEndListener = new EventSubscriber() {
        @Override
        public String getTag() {
            return "voice_end";
        }

        @Override
        public void onEvent(Event event) {
            if (event != null && event.getArgs() != null) {
                String filePath = (String) event.getArgs()[0];
                if (view != null && filePath != null) {
                    view.setInputText(filePath);
                }
            }
        }
    };

    /**
     * Only an invitation for the current group id replaces the group and reloads chat records.
     */
    private void onInvitation(Invitation invitation) {
        if (invitation != null && invitation.getAoGroup() != null
                && invitation.getAoGroup().getGroupId().equals(currentGroup.getGroupId())) {
            updateGroup(invitation.getAoGroup());
            router.loadChatRecords(currentGroup, view);
        }
    }

    private ReceivePaySuccessHandler readyListener =
            new ReceivePaySuccessHandler(() -> refreshContent());

    private void refreshContent() {
        if (view != null) {
            view.clearCheckedTeachers();
        }
    }

    private AskRefundHandler appealListener =
            new AskRefundHandler(appeal -> onAppeal(appeal));

    /**
     * Appends only the appeal group's last message rather than reloading, then resets the
     * keyboard.
     */
    private void onAppeal(AoStudentAppeal appeal) {
        if (view != null) {
            view.findCachedView(R.string.chat_unsend_msg);
            view.addMessage(appeal.getAoGroup().getLastMessage());
            view.chatKeyboard.reset();
        }
    }

    private EvaluationSuccessHandler commentListener =
            new EvaluationSuccessHandler(params -> onComment(params));

    /**
     * The params are not read; it notifies GroupEvaluationHelper with currentGroup, whereas
     * onGroupUpdate passes the event's group.
     */
    private void onComment(CommentRequestParams params) {
        if (view != null) {
            GroupEvaluationHelper.getInstance().notifyEvaluation(currentGroup);
        }
    }

    private EvaluationNoHandler groupListener =
            new EvaluationNoHandler(group -> onGroupUpdate(group));

    private void onGroupUpdate(AoGroup group) {
        if (view != null) {
            GroupEvaluationHelper.getInstance().notifyEvaluation(group);
        }
    }

    /**
     * Offline, it reloads stored messages with 1001 and shows the unsent view; online, it asks the
     * router to load group info with true.
     */
    void applySendState(boolean isConnected) {
        isInteractionClosed =
                !AppConfig.isStudentApp() && currentGroup.getStatus() >= 5;
        if (!isConnected) {
            ChatMessageManager.getInstance().getMessageStore()
                    .loadGroupMessages(currentGroup, 1001);
            view.findCachedView(R.string.chat_unsend_msg);
        } else {
            router.loadGroupInfo(currentGroup, this, true);
        }

    }

    /**
     * For invited-cache groups, updateGroupInfo runs here and again inside updateTeacherView.
     */
    public void bindGroup(AoGroup group, boolean isLoadMessages) {
        this.currentGroup = group;
        if (group != null) {
            view.updateGroupInfo(group);
            if (AppConfig.isStudentApp()) {
                updateTeacherView();
            } else {
                updateStudentView();
            }
            if (isLoadMessages) {
                router.loadChatRecords(group, this.view);
            }
        }

    }

    /**
     * For a group flagged as an invited cache, it sends a pushresultevent socket message, starts
     * the quote countdown from the cache expiry time and shows the quote button. Otherwise,
     * statuses 1, 3 and 50 show fixed action texts, and 50 also drops the group from the group
     * cache. Other statuses of 7 or more show the unsent view except 100, and lower ones show the
     * chat keyboard. For example, status 100 changes nothing here.
     */
    private void updateTeacherView() {
        if (currentGroup.isTeacherInvitedCache()) {
            // The socket payload carries only group id and username, serialised with toJson.
            PushResultMessage pushResultMessage = new PushResultMessage();
            pushResultMessage.setGroupId(currentGroup.getGroupId());
            pushResultMessage.setUsername(currentGroup.getUsername());
            SocketManager.getInstance()
                    .sendMessage("pushresultevent", pushResultMessage.toJson());
            view.updateGroupInfo(currentGroup);
            view.startQuoteCountdown(currentGroup.getCacheExpireTime());
            view.showQuoteButton(v -> showQuotationDialog(v), currentGroup);
        } else {
            if (currentGroup.getStatus() == 1) {
                view.showActionText("已提交报价");
            } else if (currentGroup.getStatus() == 3) {
                view.showActionText("很遗憾学生没有选择你的竞价");
            } else if (currentGroup.getStatus() == 50) {
                view.showActionText("问题被撤销，问题将会从您的首页移除");
                ChatMessageManager.getInstance().getGroupCache().removeGroup(currentGroup.getGroupId());
            } else {
                if (currentGroup.getStatus() >= 7) {
                    if (currentGroup.getStatus() != 100) {
                        view.findCachedView(R.string.chat_unsend_msg);
                    }
                } else {
                    view.chatKeyboard.showChatView();
                }
            }
        }
    }

    /**
     * Built once, with the group that is current at the first showDetailDialog call, and reused
     * afterwards.
     */
    private StudentEvaluationDialog detailDialog;

    /**
     * Mode 1 answers through the router directly; every other mode opens the price picker.
     */
    private void showQuotationDialog(View v) {
        if (currentGroup.getMode() == 1) {
            router.answerQuestion2(currentGroup.getGroupId(), this.view, this);
        } else {
            if (quotationDialog == null) {
                quotationDialog = new QuotationSelectDialog(view.getContext());
                quotationDialog.setOnSelectListener(s -> submitQuotation(s));
            }
            quotationDialog.show();
        }
    }

    /**
     * Appends "00" to the chosen string before submitting, for example "5" becomes "500"; the
     * count event logs the unmodified value.
     */
    private void submitQuotation(String price) {
        EventLogger.recordCountEvent("quotationevent", price);
        router.submitQuotation2(currentGroup.getGroupId(), price + "00", this.view, this);
        quotationDialog.dismiss();
    }

    /**
     * Picks one state by status: 0, 1 or 100 start ticking; 7 or 16 show closed; 30 shows re-ask
     * buttons; 40 shows cancelled. Any other status of 5 or more shows the unsent view and the
     * rest the chat keyboard; the receiver's avatar then syncs when a receiver is set.
     */
    private void updateStudentView() {
        if (currentGroup.getStatus() == 0 || currentGroup.getStatus() == 1 ||
                currentGroup.getStatus() == 100) {
            view.startTicking();
        } else if (currentGroup.getStatus() == 7 || currentGroup.getStatus() == 16) {
            view.showQuestionClosed();
        } else if (currentGroup.getStatus() == 30) {
            view.showReAskButtons(v -> onDeclineClick(v), v -> onAcceptClick(v));
        } else if (currentGroup.getStatus() == 40) {
            view.showCancelledState();
        } else {
            if (currentGroup.getStatus() >= 5 && currentGroup.getStatus() != 100) {
                view.findCachedView(R.string.chat_unsend_msg);
            } else {
                view.chatKeyboard.showChatView();
            }
        }
        if (!TextUtils.isEmpty(currentGroup.getRecevier())) {
            AvatarProvider.getInstance().syncAvatar(currentGroup.getRecevier());
        }
    }

    /**
     * Both buttons send the current group id to the router, with false for decline and true for
     * accept.
     */
    private void onDeclineClick(View v) {
        router.reAskOrAddPrice(this.view, currentGroup.getGroupId(), false);
    }

    private void onAcceptClick(View v) {
        router.reAskOrAddPrice(this.view, currentGroup.getGroupId(), true);
    }

    /**
     * Subscribes all eight listeners on the shared EventBus; each must also be removed in
     * unregisterListeners.
     */
    void registerListeners() {
        EventBus.getInstance().register(groupChangeListener);
        EventBus.getInstance().register(invitationListener);
        EventBus.getInstance().register(readyListener);
        EventBus.getInstance().register(commentListener);
        EventBus.getInstance().register(voiceEndListener);
        EventBus.getInstance().register(appealListener);
        EventBus.getInstance().register(groupListener);
        EventBus.getInstance().register(avatarSyncListener);
    }

    void unregisterListeners() {
        EventBus.getInstance().unregister(groupChangeListener);
        EventBus.getInstance().unregister(invitationListener);
        EventBus.getInstance().unregister(readyListener);
        EventBus.getInstance().unregister(commentListener);
        EventBus.getInstance().unregister(voiceEndListener);
        EventBus.getInstance().unregister(appealListener);
        EventBus.getInstance().unregister(groupListener);
        EventBus.getInstance().unregister(avatarSyncListener);
    }

    /**
     * In the student app, a finished sync for the group's username refreshes messages; failing
     * that, a match on the receiver does.
     */
    private EventSubscriber avatarSyncListener = new EventSubscriber() {
        @Override
        public String getTag() {
            return "avatar_sync_finish";
        }

        @Override
        public void onEvent(Event event) {
            if (event != null && event.getArgs().length > 0) {
                String number = (String) event.getArgs()[0];
                if (AppConfig.isStudentApp() && number.equals(currentGroup.getUsername())) {
                    view.refreshMessages();
                } else {
                    if (number.equals(currentGroup.getRecevier())) {
                        view.refreshMessages();
                    }
                }
            }
        }
    };

    /**
     * Creates the evaluation dialog on the first call and shows the same instance each time.
     */
    void showDetailDialog() {
        if (detailDialog == null) {
            detailDialog = new StudentEvaluationDialog(view.getContext(), currentGroup);
        }
        detailDialog.show();
    }

    /**
     * Keeps presenter and router on the same group without redrawing the view.
     */
    void updateGroup(AoGroup group) {
        this.currentGroup = group;
        router.setCurrentGroup(group);
    }

    AoGroup getGroup() {
        return currentGroup;
    }
}
