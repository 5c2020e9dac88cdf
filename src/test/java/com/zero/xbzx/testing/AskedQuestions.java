package com.zero.xbzx.testing;

import com.zero.xbzx.api.chat.UserChatApi;
import com.zero.xbzx.api.chat.model.AskQuestionParams;
import com.zero.xbzx.api.chat.model.entities.AoGroup;
import com.zero.xbzx.api.chat.model.message.AoMessage;
import com.zero.xbzx.api.chat.model.message.ImContentType;
import com.zero.xbzx.common.okhttp.RetrofitHelper;
import com.zero.xbzx.module.login.prefs.LoginPrefs;

import java.util.Collections;

/** Posts a question for the logged-in asker through the app's own API, as QuestionActivity sends it. */
public final class AskedQuestions {
    private AskedQuestions() {
    }

    public static AoGroup ask(String text) {
        return ask(text, 1);
    }

    /** Mode 1 pays first and is taken by the first answerer; any other mode waits for answerers' quotes. */
    public static AoGroup ask(String text, int mode) {
        AoMessage m = new AoMessage();
        m.setSender(LoginPrefs.getUserName());
        m.setMessage(text);
        m.setType(ImContentType.Text);
        m.setOrderNum(1);
        AskQuestionParams p = new AskQuestionParams();
        p.setMessages(Collections.singletonList(m));
        p.setUsername(LoginPrefs.getUserName());
        p.setSubjectname("数学");
        p.setSubjectvalue("21302");
        p.setMode(mode);
        return RetrofitHelper.create(UserChatApi.class).askQuestion(p).blockingFirst().getResult();
    }
}
