/*
 * Keeps one chat group's state in step with the student chat screen by reacting to event-bus
 * messages. A StudentChatDataBinder loads message records and refreshes group info, and a
 * StudentChatView renders; the presenter holds the current AoGroup and picks the view state from
 * its numeric status. Most handlers compare incoming data against currentGroup, so bindGroup or
 * updateGroup has to run before events arrive. registerListeners and unregisterListeners act on
 * the same eight listeners and are meant to be called as a pair.
 */
package com.zero.xbzx.module.chat.page.presenter;

import android.text.TextUtils;
import android.view.View;

import com.zero.xbzx.R;
import com.zero.xbzx.api.chat.model.entities.AoGroup;
import com.zero.xbzx.api.chat.model.message.Invitation;
import com.zero.xbzx.api.evaluation.CommentRequestParams;
import com.zero.xbzx.api.refunk.AoStudentAppeal;
import com.zero.xbzx.common.eventbus.Event;
import com.zero.xbzx.common.eventbus.EventBus;
import com.zero.xbzx.common.eventbus.EventSubscriber;
import com.zero.xbzx.common.log.Logger;
import com.zero.xbzx.module.chat.handler.AskRefundHandler;
import com.zero.xbzx.module.chat.handler.EvaluationNoHandler;
import com.zero.xbzx.module.chat.handler.EvaluationSuccessHandler;
import com.zero.xbzx.module.chat.handler.ReceivePaySuccessHandler;
import com.zero.xbzx.module.chat.handler.TeacherCheckMoneyHandler;
import com.zero.xbzx.module.chat.listener.ChatMessageManager;
import com.zero.xbzx.module.chat.listener.GroupEvaluationHelper;
import com.zero.xbzx.module.chat.page.binder.StudentChatDataBinder;
import com.zero.xbzx.module.chat.page.question.StudentChatView;
import com.zero.xbzx.module.usercenter.avatar.AvatarProvider;

public class StudentChatPresenter {
    /**
     * Static, so shared by every instance; recomputed as status >= 5 on each matching group change
     * and in applySendState.
     */
    public static boolean isInteractionClosed;
    private StudentChatDataBinder router;
    private StudentChatView view;
    /**
     * The group on screen; replaced by bindGroup and updateGroup, and read by every listener to
     * filter events to this group id.
     */
    private AoGroup currentGroup;

    StudentChatPresenter(StudentChatDataBinder router, StudentChatView messageView) {
        this.router = router;
        this.view = messageView;
    }

    /**
     * Handles group_changed events whose first argument is an AoGroup; events for any other group
     * id are ignored. A status change to 2 refreshes the view, and a change to 100 deletes the
     * stored messages for the group and reloads them with 1001.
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
                // This comparison must come before updateGroup, which overwrites currentGroup with
                // the incoming group.
                if (aoGroup.getStatus() != currentGroup.getStatus()) {
                    if (aoGroup.getStatus() == 2) {
                        view.notifyDataChanged();
                    } else if (aoGroup.getStatus() == 100) {
                        Logger.debug("StudentChatActivityDelegate", "删除问题超时数据==");
                        ChatMessageManager.getInstance().getMessageStore().deleteGroupMessages(currentGroup.getGroupId());
                        ChatMessageManager.getInstance().getMessageStore()
                                .loadGroupMessages(currentGroup, 1001);
                    }
                }
                // updateGroup hands the new group to the router first, so the router already holds
                // it when bindGroup calls loadMessageRecords.
                updateGroup(aoGroup);
                // For example, status 7 closes interaction and forces an extra refresh, while
                // status 3 leaves it open.
                isInteractionClosed = currentGroup.getStatus() >= 5;
                if (isInteractionClosed) {
                    view.notifyDataChanged();
                }
                bindGroup(aoGroup, true);
            }
        }
    };

    private TeacherCheckMoneyHandler invitationListener =
            new TeacherCheckMoneyHandler(invitation -> onInvitation(invitation));

    /**
     * Copies the first argument of a voice_end event, a file path, into the input text when both
     * the view and the path are present.
     */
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
     * Only an invitation for the current group id replaces the group and reloads its message
     * records.
     */
    private void onInvitation(Invitation invitation) {
        if (invitation != null && invitation.getAoGroup() != null
                && invitation.getAoGroup().getGroupId().equals(currentGroup.getGroupId())) {
            updateGroup(invitation.getAoGroup());
            router.loadMessageRecords(currentGroup, view);
        }
    }

    private ReceivePaySuccessHandler readyListener =
            new ReceivePaySuccessHandler(() -> refreshContent());

    /**
     * Runs only while a view is attached and just clears its checked-teacher list.
     */
    private void refreshContent() {
        if (view != null) {
            view.clearCheckTeachers();
        }
    }

    private AskRefundHandler appealListener =
            new AskRefundHandler(appeal -> onAppeal(appeal));

    /**
     * Appends only the appeal group's last message instead of reloading all records, then resets
     * the keyboard.
     */
    private void onAppeal(AoStudentAppeal appeal) {
        if (view != null) {
            view.findCachedView(R.string.chat_unsend_msg);
            view.addMessage(appeal.getAoGroup().getLastMessage());
            view.keyboard.reset();
        }
    }

    private EvaluationSuccessHandler paramsListener =
            new EvaluationSuccessHandler(params -> onComment(params));

    /**
     * The params are not read; this only asks the router to refresh the current group, passing
     * false where applySendState passes true.
     */
    private void onComment(CommentRequestParams params) {
        if (view != null && router != null) {
            router.refreshGroupInfo(currentGroup, this, false);
        }
    }

    private EvaluationNoHandler groupListener =
        new EvaluationNoHandler(group -> onGroupUpdate(group));

    /**
     * Forwards the event's group, not currentGroup, to GroupEvaluationHelper.
     */
    private void onGroupUpdate(AoGroup group) {
        if (view != null) {
            GroupEvaluationHelper.getInstance().notifyEvaluation(group);
        }
    }

    /**
     * Refreshes the list once the receiver's avatar sync finishes; updateView is what starts that
     * sync through AvatarProvider.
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
                if (number.equals(currentGroup.getRecevier())) {
                    Logger.debugObjects("StudentChatActivityDelegate", "更新学生端列表刷新头像===", number);
                    view.notifyDataChanged();
                }
            }
        }
    };

    /**
     * Offline, it reloads stored messages for the group with 1001 and shows the cached
     * unsent-message view; online, it asks the router to refresh group info with true.
     * currentGroup must already be set.
     */
    void applySendState(boolean isConnected) {
        isInteractionClosed = currentGroup.getStatus() >= 5;
        if (!isConnected) {
            ChatMessageManager.getInstance().getMessageStore()
                    .loadGroupMessages(currentGroup, 1001);
            view.findCachedView(R.string.chat_unsend_msg);
        } else {
            router.refreshGroupInfo(currentGroup, this, true);
        }
    }

    /**
     * A null group is still stored, but then no view update or message load happens.
     */
    public void bindGroup(AoGroup group, boolean isLoadMessages) {
        this.currentGroup = group;
        if (group != null) {
            view.updateGroupInfo(group);
            updateView();
            if (isLoadMessages) {
                router.loadMessageRecords(group, this.view);
            }
        }
    }

    /**
     * Chooses exactly one view state by status: 0, 1 or 100 start the countdown; 7 or 16 show the
     * unsent view; 30 shows decline and accept buttons; 40 shows the cancelled state. Any other
     * status of 5 or more shows the unsent view, and the rest show the chat keyboard. For example,
     * status 6 gets the unsent view and status 4 gets the keyboard.
     */
    private void updateView() {
        if (currentGroup.getStatus() == 0 || currentGroup.getStatus() == 1 ||
                currentGroup.getStatus() == 100) {
            view.startCountdown();
        } else if (currentGroup.getStatus() == 7 || currentGroup.getStatus() == 16) {
            view.findCachedView(R.string.chat_unsend_msg);
        } else if (currentGroup.getStatus() == 30) {
            view.showReAskLayout(v -> onDeclineClick(v), v -> onAcceptClick(v));
        } else if (currentGroup.getStatus() == 40) {
            view.showQuestionCancelled();
        } else {
            if (currentGroup.getStatus() >= 5 && currentGroup.getStatus() != 100) {
                view.findCachedView(R.string.chat_unsend_msg);
            } else {
                view.keyboard.showChatView();
            }
        }
        if (!TextUtils.isEmpty(currentGroup.getRecevier())) {
            AvatarProvider.getInstance().syncAvatar(currentGroup.getRecevier());
        }
        // Add-money messages are removed for every status except 100.
        if (currentGroup.getStatus() != 100) {
            view.removeAddMoneyMessages();
        }
    }


    /**
     * Both buttons submit the current group id, with false for decline and true for accept.
     */
    private void onDeclineClick(View v) {
        router.submitQuestion(this.view, currentGroup.getGroupId(), false);
    }

    private void onAcceptClick(View v) {
        router.submitQuestion(this.view, currentGroup.getGroupId(), true);
    }

    /**
     * Subscribes on the shared EventBus; unregisterListeners must remove the same set so callbacks
     * stop reaching a discarded view.
     */
    void registerListeners() {
        EventBus.getInstance().register(groupChangeListener);
        EventBus.getInstance().register(invitationListener);
        EventBus.getInstance().register(readyListener);
        EventBus.getInstance().register(paramsListener);
        EventBus.getInstance().register(voiceEndListener);
        EventBus.getInstance().register(appealListener);
        EventBus.getInstance().register(groupListener);
        EventBus.getInstance().register(avatarSyncListener);
    }

    void unregisterListeners() {
        EventBus.getInstance().unregister(groupChangeListener);
        EventBus.getInstance().unregister(invitationListener);
        EventBus.getInstance().unregister(readyListener);
        EventBus.getInstance().unregister(paramsListener);
        EventBus.getInstance().unregister(voiceEndListener);
        EventBus.getInstance().unregister(appealListener);
        EventBus.getInstance().unregister(groupListener);
        EventBus.getInstance().unregister(avatarSyncListener);
    }


    /**
     * Keeps the presenter and the router on the same group; unlike bindGroup, it does not touch
     * the view.
     */
    void updateGroup(AoGroup group) {
        this.currentGroup = group;
        router.setGroup(group);
    }

    AoGroup getGroup() {
        return currentGroup;
    }
}
