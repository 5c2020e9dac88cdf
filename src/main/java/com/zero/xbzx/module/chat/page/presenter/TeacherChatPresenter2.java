/*
 * Drives a teacher's chat screen for a single question group. It holds the current AoGroup, pushes
 * it to the view and the TeacherChatDataBinder, and chooses what the action area shows from the
 * group's invite flag and status. Six event-bus subscribers feed it group changes, voice input
 * text, recorded voice clips, appeals, evaluation updates and avatar sync results, and
 * registerListeners and unregisterListeners add and remove all six together. A quotation click
 * either answers at the group's fixed money or opens a price dialog whose choice goes to the
 * interactor. The group-changed and avatar handlers read the group field, so updateGroup or
 * bindGroup is expected to run before events arrive.
 */
package com.zero.xbzx.module.chat.page.presenter;

import android.text.TextUtils;
import android.view.View;

import com.zero.xbzx.AppInstance;
import com.zero.xbzx.R;
import com.zero.xbzx.api.chat.model.entities.AoGroup;
import com.zero.xbzx.api.chat.model.message.PushResultMessage;
import com.zero.xbzx.api.refunk.AoStudentAppeal;
import com.zero.xbzx.common.eventbus.Event;
import com.zero.xbzx.common.eventbus.EventBus;
import com.zero.xbzx.common.eventbus.EventSubscriber;
import com.zero.xbzx.common.log.Logger;
import com.zero.xbzx.common.prefs.SharedPrefsHelper;
import com.zero.xbzx.common.analytics.EventLogger;
import com.zero.xbzx.module.chat.handler.AskRefundHandler;
import com.zero.xbzx.module.chat.handler.EvaluationNoHandler;
import com.zero.xbzx.module.chat.listener.ChatMessageManager;
import com.zero.xbzx.module.chat.listener.GroupEvaluationHelper;
import com.zero.xbzx.module.chat.page.binder.TeacherChatDataBinder;
import com.zero.xbzx.module.chat.page.dialog.QuotationSelectDialog;
import com.zero.xbzx.module.chat.page.dialog.StudentEvaluationDialog;
import com.zero.xbzx.module.chat.page.question.TeacherChatView;
import com.zero.xbzx.module.chat.socket.SocketManager;
import com.zero.xbzx.module.usercenter.avatar.AvatarProvider;

public class TeacherChatPresenter2 {

    private final String TAG = "TeacherChatActivityDelegate";
    private AoGroup group;

    private TeacherChatDataBinder interactor;
    private TeacherChatView view;
    private QuotationSelectDialog quotationDialog;
    private StudentEvaluationDialog infoDialog;

    /**
     * Reacts only to changes for the shown group, matched by group id; events for other groups are
     * ignored.
     */
    private EventSubscriber groupChangedListener = new EventSubscriber() {
        @Override
        public void onEvent(Event event) {
            if (event != null && event.getArgs().length > 0) {
                AoGroup tmpGroup = (AoGroup) event.getArgs()[0];
                if (tmpGroup != null && tmpGroup.getGroupId().equals(group.getGroupId())) {
                    // This compares against the old group before bindGroup replaces it, so the
                    // function panel opens only on a move into status 4, such as 1 to 4, and not
                    // when a status-4 group is sent again. The 1000 ms post runs it after
                    // bindGroup and updateGroup below have returned.
                    if (tmpGroup.getStatus() != group.getStatus() && tmpGroup.getStatus() == 4) {
                        Logger.debug(TAG, "拉起功能区键盘");
                        AppInstance.getInstance().getHandler().postDelayed(() -> toggleFuncView(), 1000);
                    }
                    // bindGroup hands the new group to the interactor, then updateGroup redraws
                    // the header and action area and reloads messages because refresh is true.
                    bindGroup(tmpGroup);
                    updateGroup(tmpGroup, true);
                }
            }
        }

        // On the first call tryShowGuide shows the answer guide instead, so the panel toggles only
        // once the guide has been seen.
        private void toggleFuncView() {
            if (!tryShowGuide()) {
                view.keyboard.toggleFuncView(-2);
            }
        }

        @Override
        public String getTag() {
            return "group_changed";
        }
    };

    private SharedPrefsHelper guideSettings = SharedPrefsHelper.getInstance("guide_settings");

    /**
     * Puts recognized voice text into the input box; a null first argument or a missing view
     * leaves the input unchanged.
     */
    private EventSubscriber voiceEndListener = new EventSubscriber() {
        @Override
        public void onEvent(Event event) {
            if (event == null || event.getArgs() == null) {
                return;
            }
            String identify = (String) event.getArgs()[0];
            if (view != null) {
                if (identify != null) {
                    view.setInputText(identify);
                }
            }
        }

        @Override
        public String getTag() {
            return "voice_end";
        }
    };
    private AskRefundHandler appealListener = new AskRefundHandler(appeal -> handleAppeal(appeal));

    private EvaluationNoHandler groupUpdateListener = new EvaluationNoHandler(updatedGroup -> onGroupUpdated(updatedGroup));

    /**
     * Refreshes the message list when an avatar sync finishes for this group's student, matched by
     * username, so the new avatar shows in existing messages.
     */
    private EventSubscriber avatarSyncListener = new EventSubscriber() {

        @Override
        public void onEvent(Event event) {
            if (event != null && event.getArgs().length > 0) {
                String username = (String) event.getArgs()[0];
                if (username.equals(group.getUsername())) {
                    Logger.debugObjects(TAG, "更新老师端列表刷新头像===", username);
                    view.refreshMessages();
                }
            }
        }

        @Override
        public String getTag() {
            return "avatar_sync_finish";
        }
    };
    /**
     * Expects exactly two arguments, a float duration and a file path; a clip is sent only when
     * the duration is positive and the path is non-empty.
     */
    private EventSubscriber picRecorderListener = new EventSubscriber() {

        @Override
        public void onEvent(Event event) {
            if (event.getArgs() == null || event.getArgs().length != 2) {
                return;
            }
            float time = (float) event.getArgs()[0];
            String path = (String) event.getArgs()[1];
            if (time > 0 && !TextUtils.isEmpty(path)) {
                if (view != null) {
                    view.sendVoiceMessage(time, path);
                }
            }

        }

        @Override
        public String getTag() {
            return "pic_recorder";
        }
    };

    TeacherChatPresenter2(TeacherChatDataBinder interactor, TeacherChatView view) {
        this.interactor = interactor;
        this.view = view;
    }

    void handlePayState(boolean paySuc) {
        if (!paySuc) {
            // On a failed payment the messages reload with subject type 1001 (synced from the
            // server) and the input area switches to the cached unsent view. A successful payment
            // hands the group back to the interactor.
            ChatMessageManager.getInstance().getMessageStore().loadGroupMessages(group, 1001);
            view.findCachedView(R.string.chat_unsend_msg);
        } else {
            interactor.handleTeacherGroup(group, this, true);
        }
    }

    /**
     * The group is stored even when null, but a null group updates nothing else. With refresh true
     * the interactor loads the group's messages into the view, which is how group-changed events
     * reload the chat.
     */
    public void updateGroup(AoGroup group, boolean refresh) {
        this.group = group;
        if (group != null) {
            view.updateGroupInfo(group);
            updateStatusView();
            if (refresh) {
                interactor.loadChatMessages(group, view);
            }
        }
    }

    /**
     * Branch order matters: the invited-cache flag wins over any status, and status 50 is caught
     * before the >= 7 branch it would otherwise reach. Statuses 7 and above other than 50 and 100
     * show the cached unsent view, 100 leaves the input area as it is, and unlisted lower statuses
     * such as 0 or 4 show the chat keyboard. The avatar sync runs after every branch when the
     * group has a username.
     */
    private void updateStatusView() {
        if (group.isTeacherInvitedCache()) {
            PushResultMessage resultMessage = new PushResultMessage();
            resultMessage.setGroupId(group.getGroupId());
            resultMessage.setUsername(group.getUsername());
            // Before the quote timer starts, a pushresultevent carrying the group id and username
            // is sent over the socket.
            SocketManager.getInstance().sendMessage("pushresultevent", resultMessage.toJson());

            view.startQuotationTimer(group.getCacheExpireTime());
            view.setActionQuotationAndClickListener(v -> onQuotationClick(v));
        } else if (group.getStatus() == 1) {
            // 已经报价
            view.showActionButtonText("已提交报价");
        } else if (group.getStatus() == 3) {
            // 很遗憾学生没有选择你的竞价
            view.showActionButtonText("很遗憾学生没有选择你的竞价");
        } else if (group.getStatus() == 50) {
            //提示问题已撤销
            view.showActionButtonText("问题被撤销，问题将会从您的首页移除");
            // A withdrawn group is also dropped from the shared group cache.
            ChatMessageManager.getInstance().getGroupCache().removeGroup(group.getGroupId());
        } else if (group.getStatus() >= 7) {
            if (group.getStatus() != 100) {
                view.findCachedView(R.string.chat_unsend_msg);
            }
        } else {
            view.keyboard.showChatView();
        }
        if (!TextUtils.isEmpty(group.getUsername())) {
            AvatarProvider.getInstance().syncAvatar(group.getUsername());
        }
    }

    /**
     * The dialog is built once with the group current at the first call and reused after that.
     */
    void showInfoDialog() {
        if (infoDialog == null) {
            infoDialog = new StudentEvaluationDialog(view.getContext(), group);
        }
        infoDialog.show();
    }

    private void onQuotationClick(View v) {
        // Mode 1 answers at the group's own money without asking; other modes let the teacher pick
        // a price, with the dialog and its listener created once.
        if (group.getMode() == 1) {
            interactor.answerQuestion3(group.getGroupId(), group.getMoney(), view, this);
        } else {
            if (quotationDialog == null) {
                quotationDialog = new QuotationSelectDialog(view.getContext());
                quotationDialog.setOnSelectListener(price -> submitQuotation(price));
            }
            quotationDialog.show();
        }
    }

    private void submitQuotation(String price) {
        EventLogger.recordCountEvent("quotationevent", price);
        // Two zeros are appended to the chosen price string, so a pick of "5" is sent as "500";
        // the dialog is dismissed after the request is started.
        interactor.submitQuotation3(group.getGroupId(), price + "00", view, this);
        quotationDialog.dismiss();
    }

    /**
     * Paired with unregisterListeners, which removes the same six subscribers so the bus stops
     * calling this presenter once the screen is gone.
     */
    void registerListeners() {
        EventBus.getInstance().register(groupChangedListener);
        EventBus.getInstance().register(voiceEndListener);
        EventBus.getInstance().register(appealListener);
        EventBus.getInstance().register(groupUpdateListener);
        EventBus.getInstance().register(avatarSyncListener);
        EventBus.getInstance().register(picRecorderListener);

    }

    void unregisterListeners() {
        EventBus.getInstance().unregister(groupChangedListener);
        EventBus.getInstance().unregister(voiceEndListener);
        EventBus.getInstance().unregister(appealListener);
        EventBus.getInstance().unregister(groupUpdateListener);
        EventBus.getInstance().unregister(avatarSyncListener);
        EventBus.getInstance().unregister(picRecorderListener);
    }

    /**
     * The flag defaults to true, so the first call clears it, shows the answer guide and returns
     * true; every later call returns false and shows nothing. The caller toggles the function
     * panel only on false.
     */
    private boolean tryShowGuide() {
        boolean showGuideAnswer = guideSettings.getBoolean("show_teacher_answer", true);
        if (showGuideAnswer) {
            // 不在显示引导答题
            guideSettings.putBoolean("show_teacher_answer", false);
            view.keyboard.showGuideAnswer(false);
            return true;
        } else {
            return false;
        }
    }

    /**
     * On an appeal the input switches to the cached unsent view and the keyboard is reset; the
     * group's last message is appended only when the appeal has an action and that message exists.
     */
    private void handleAppeal(AoStudentAppeal appeal) {
        if (view != null) {
            view.findCachedView(R.string.chat_unsend_msg);
            view.keyboard.reset();
            if (appeal.getAction() != null && appeal.getAoGroup().getLastMessage() != null) {
                view.addMessage(appeal.getAoGroup().getLastMessage());
            }
        }
    }

    /**
     * The evaluation update is forwarded only while a view is attached.
     */
    private void onGroupUpdated(AoGroup updatedGroup) {
        if (view != null) {
            GroupEvaluationHelper.getInstance().notifyEvaluation(updatedGroup);
        }
    }

    /**
     * Unlike updateGroup, this only sets the group here and in the interactor and redraws nothing.
     */
    void bindGroup(AoGroup newGroup) {
        group = newGroup;
        interactor.setGroup(newGroup);
    }

    AoGroup getGroup() {
        return group;
    }
}
