/*
 * Keeps the current chat group for the evaluation screen and relays event-bus traffic to the view.
 * Five subscribers share the group, model and view fields. Group updates from the bus or from
 * updateGroup replace the field and refresh the view, and incoming messages are shown only when
 * their group id matches the current group. Voice and recorder results become input text or an
 * outgoing voice message. registerListeners must be called before any of this works, and
 * unregisterListeners must be paired with it so the bus stops reaching a closed view.
 */
package com.zero.xbzx.module.chat.page.presenter;

import android.text.TextUtils;

import com.zero.xbzx.R;
import com.zero.xbzx.api.chat.model.entities.AoGroup;
import com.zero.xbzx.api.chat.model.message.AoMessage;
import com.zero.xbzx.app.AppConfig;
import com.zero.xbzx.common.eventbus.Event;
import com.zero.xbzx.common.eventbus.EventBus;
import com.zero.xbzx.common.eventbus.EventSubscriber;
import com.zero.xbzx.common.log.Logger;
import com.zero.xbzx.module.chat.handler.ChatMessageListHandler;
import com.zero.xbzx.module.chat.page.binder.AbilityEvaluationDataBinder;
import com.zero.xbzx.module.chat.page.helper.ChatActionHelper;
import com.zero.xbzx.module.chat.page.question.AbilityEvaluationActivity2;

public class ChatDelegate {

    /**
     * Current group, replaced by the teacher-answer event, updateGroup and resetGroup; the message
     * filters below call getGroupId on it.
     */
    private AoGroup group;
    private AbilityEvaluationDataBinder model;
    private AbilityEvaluationActivity2 view;

    /**
     * Takes the group from the first event argument and pushes it to the view. In the student app
     * only statuses 30 and 40 trigger the unsent-message lookup here, whereas updateGroup uses
     * status >= 7, so a status of 10 triggers it there but not here.
     */
    private EventSubscriber teacherAnswerListener = new EventSubscriber() {
        @Override
        public void onEvent(Event e) {
            Logger.debug("AbilityEvaluateActivityDelegate", "receiveQuotationSelectEventHandler");
            if (e != null && e.getArgs().length > 0) {
                AoGroup group = (AoGroup) e.getArgs()[0];
                if (group != null) {
                    ChatDelegate.this.group = group;
                    view.updateGroup(group);
                    if (AppConfig.isStudentApp()) {
                        if (group.getStatus() == 30 || group.getStatus() == 40) {
                            view.findCachedView(R.string.chat_unsend_msg);
                        }
                    }
                }
            }
        }

        @Override
        public String getTag() {
            return "teacher_answer_event";
        }
    };
    private EventSubscriber voiceEndListener = new EventSubscriber() {
        @Override
        public void onEvent(Event e) {
            // The first argument is the finished voice text; it is written into the input box only
            // while a view is attached.
            if (e != null && e.getArgs() != null) {
                String jsonStr = (String) e.getArgs()[0];
                if (view == null || jsonStr == null) {
                    return;
                }
                view.setInputText(jsonStr);
            }
        }

        @Override
        public String getTag() {
            return "voice_end";
        }
    };

    private EventSubscriber chatMessageListener = new EventSubscriber() {
        @Override
        public void onEvent(Event e) {
            Logger.debug("AbilityEvaluateActivityDelegate", "receiveChatMessageHandler");
            // Only single-argument events are handled. After a matching message is added, the
            // model refreshes the group with this delegate passed along: with group A open, a
            // message for A is shown and triggers a refresh, while one for group B is dropped.
            if (e != null && e.getArgs().length == 1) {
                AoMessage msg = (AoMessage) e.getArgs()[0];
                if (view == null) {
                    return;
                }
                if (group.getGroupId().equals(msg.getGroupId())) {
                    view.addMessage(msg);
                    model.refreshTeacherGroup(group, ChatDelegate.this);
                }
            }
        }

        @Override
        public String getTag() {
            return "receive_chat_message";
        }
    };

    /**
     * Batch counterpart of chatMessageListener: each message whose group id matches is added, with
     * no group refresh, and a missing view stops the whole loop at once.
     */
    private ChatMessageListHandler chatMessageListListener = new ChatMessageListHandler((list) -> {
        Logger.debug("AbilityEvaluateActivityDelegate", "receiveChatMessageListHandler");
        for (int i = 0; i < list.size(); i++) {
            AoMessage msg = (AoMessage) list.get(i);
            if (view == null) {
                return;
            }
            if (group.getGroupId().equals(msg.getGroupId())) {
                view.addMessage(msg);
            }
        }
    });

    private EventSubscriber pictureRecorderListener = new EventSubscriber() {
        @Override
        public void onEvent(Event e) {
            // Expects exactly two arguments, duration then file path. A duration of 3.5 with a
            // non-empty path sends a voice message for the current group; a duration of 0 or an
            // empty path sends nothing.
            if (e.getArgs() != null && e.getArgs().length == 2) {
                float duration = (float) e.getArgs()[0];
                String recordFilePath = (String) e.getArgs()[1];
                if (duration > 0 && !TextUtils.isEmpty(recordFilePath) && model != null && view != null) {
                    ChatActionHelper.sendVoiceMessage(recordFilePath, group, duration, true);
                }
            }
        }

        @Override
        public String getTag() {
            return "pic_recorder";
        }
    };

    /**
     * Package-private, so instances come only from code in this package; the group stays null
     * until it is set.
     */
    ChatDelegate(AbilityEvaluationDataBinder model, AbilityEvaluationActivity2 view) {
        this.model = model;
        this.view = view;
    }

    /**
     * A null group is stored but leaves the view untouched.
     */
    public void updateGroup(AoGroup group) {
        this.group = group;
        if (this.group != null) {
            view.updateGroup(group);
            if (AppConfig.isStudentApp()) {
                if (this.group.getStatus() >= 7) {
                    view.findCachedView(R.string.chat_unsend_msg);
                }
            }
        }
    }

    public AoGroup getGroup() {
        return group;
    }


    void registerListeners() {
        EventBus.getInstance().register(teacherAnswerListener);
        EventBus.getInstance().register(chatMessageListener);
        EventBus.getInstance().register(voiceEndListener);
        EventBus.getInstance().register(chatMessageListListener);
        EventBus.getInstance().register(pictureRecorderListener);
    }

    void unregisterListeners() {
        EventBus.getInstance().unregister(teacherAnswerListener);
        EventBus.getInstance().unregister(chatMessageListener);
        EventBus.getInstance().unregister(voiceEndListener);
        EventBus.getInstance().unregister(chatMessageListListener);
        EventBus.getInstance().unregister(pictureRecorderListener);
    }

    /**
     * Unlike updateGroup, only the model is told about the new group; the view is not refreshed.
     */
    public void resetGroup(AoGroup group) {
        this.group = group;
        model.setCurrentGroup(group);
    }
}
