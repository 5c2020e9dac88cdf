/*
 * Decides from a group's comment and status fields whether to add a built evaluation-prompt
 * message to the chat message store. The student app and the other app follow different rules. The
 * message id is the group id plus "evaluate", so a stored copy is found and its time kept.
 * Otherwise the prompt is timed one second after the group's last message, and if the group has no
 * messages nothing is added.
 */
package com.zero.xbzx.module.chat.listener;

import com.zero.xbzx.api.chat.model.entities.AoGroup;
import com.zero.xbzx.api.chat.model.message.AoMessage;
import com.zero.xbzx.api.chat.model.message.ImContentType;
import com.zero.xbzx.app.AppConfig;
import com.zero.xbzx.module.login.prefs.LoginPrefs;

public class GroupEvaluationHelper {
    private static final GroupEvaluationHelper INSTANCE = new GroupEvaluationHelper();

    public static GroupEvaluationHelper getInstance() {
        return INSTANCE;
    }

    private GroupEvaluationHelper() {
    }

    public void notifyEvaluation(AoGroup aoGroup) {
        if (aoGroup == null) {
            return;
        }

        // Student app: only scomment equal to 1 adds a prompt.
        if (AppConfig.isStudentApp()) {
            if (aoGroup.getScomment() == 1) {
                AoMessage message = new AoMessage();
                message.setType(ImContentType.ToEvaluate);
                message.setGroupId(aoGroup.getGroupId());
                // A fixed id per group lets the lookup below find an earlier copy of this prompt.
                message.setId(aoGroup.getGroupId() + "evaluate");

                AoMessage originMessage = MessageDataProvider.getInstance().findMessage(message.getId());
                if (originMessage != null) {
                    // Keeping the stored time stops the prompt from moving each time the group is
                    // re-checked.
                    message.setCreateTime(originMessage.getCreateTime());
                } else {
                    AoMessage lastMessage = MessageDataProvider.getInstance()
                            .getLastMessage(aoGroup.getGroupId());
                    if (lastMessage == null) {
                        // A group with no messages gets no prompt.
                        return;
                    }
                    // A last message at 5000 ms gives the prompt 6000 ms, placing it just after.
                    message.setCreateTime(lastMessage.getCreateTime() + 1000);
                }
                ChatMessageManager.getInstance().getMessageStore().receiveMessage(message);
            }
        } else {
            // Other app: prompt when tcomment is 1, when scomment is 1 and tcomment 0, or when
            // status is 5.
            if (aoGroup.getTcomment() == 1
                    || (aoGroup.getScomment() == 1 && aoGroup.getTcomment() == 0)
                    || aoGroup.getStatus() == 5) {
                AoMessage message = new AoMessage();
                message.setType(ImContentType.ToEvaluate);
                message.setGroupId(aoGroup.getGroupId());
                message.setId(aoGroup.getGroupId() + "evaluate");

                AoMessage originMessage = MessageDataProvider.getInstance().findMessage(message.getId());
                if (originMessage != null) {
                    message.setCreateTime(originMessage.getCreateTime());
                } else {
                    AoMessage lastMessage = MessageDataProvider.getInstance()
                            .getLastMessage(aoGroup.getGroupId());
                    if (lastMessage == null) {
                        return;
                    }
                    message.setCreateTime(lastMessage.getCreateTime() + 1000);
                }
                // With status 5 and scomment not 1, the prompt becomes a Notice from the logged-in
                // user, addressed to the group's recevier, with fixed text asking for an
                // impression of the teacher; the id and time chosen above stay.
                if (aoGroup.getStatus() == 5 && aoGroup.getScomment() != 1){
                    message.setSender(LoginPrefs.getUserName());
                    message.setMessage("说说你对老师的印象如何 #评价老师#");
                    message.setType(ImContentType.Notice);
                    message.setGroupId(aoGroup.getGroupId());
                    message.setRecevier(aoGroup.getRecevier());
                }
                // Both branches hand the message to the same store as a received message.
                ChatMessageManager.getInstance().getMessageStore().receiveMessage(message);
            }
        }
    }

}
