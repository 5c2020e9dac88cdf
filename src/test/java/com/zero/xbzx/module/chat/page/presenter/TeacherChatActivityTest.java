/*
 * Covers the answerer's side of TeacherChatActivity under the teacher application: quoting an
 * invitation through QuotationSelectDialog, giving up a taken question, and exchanging live
 * messages over the socket. Each test logs in an approved answerer, opens the activity with an
 * invitation or an answer record as "groupInfo", and reaches private members by reflection. It
 * checks results through toasts, view text and the backend's answer records. close() closes any
 * socket that a test opened through ChatFixture.
 */
package com.zero.xbzx.module.chat.page.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zero.xbzx.R;
import com.zero.xbzx.api.chat.model.entities.AoGroup;
import com.zero.xbzx.common.okhttp.GsonCreator;
import com.zero.xbzx.module.chat.page.dialog.StudentEvaluationDialog;
import com.zero.xbzx.module.chat.page.dialog.StudentEvaluationDialog2;
import com.zero.xbzx.testing.ViewText;
import com.zero.xbzx.ui.chatview.keyboard.adapter.AppsAdapter;
import android.widget.RatingBar;
import com.zero.xbzx.module.chat.page.dialog.QuotationSelectDialog;
import com.zero.xbzx.module.chat.page.question.TeacherChatView;
import com.zero.xbzx.module.login.prefs.LoginPrefs;
import com.zero.xbzx.testing.Answerers;
import com.zero.xbzx.testing.Backend;
import com.zero.xbzx.testing.ChatFixture;
import com.zero.xbzx.testing.MainLooperWait;
import com.zero.xbzx.testing.StandInCalls;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import io.socket.client.IO;
import io.socket.client.Socket;

@RunWith(RobolectricTestRunner.class)
@Config(application = com.zero.xbzx.teacher.MainApplication.class)
public class TeacherChatActivityTest {

    @BeforeClass
    public static void backend() {
        Backend.get();
    }

    @Before
    public void noPendingLoad() {
        ChatFixture.noPendingLoad();
    }

    @After
    public void close() {
        ChatFixture.closeSocket();
    }

    /**
     * Takes any object and casts it to Serializable, so a group that is not serializable fails
     * here with ClassCastException.
     */
    static TeacherChatActivity open(Object group) {
        Intent i = new Intent().putExtra("groupInfo", (java.io.Serializable) group);
        return Robolectric.buildActivity(TeacherChatActivity.class, i).setup().get();
    }

    static TextView actionButton(TeacherChatActivity a) {
        // Reads the private mViewDelegate by reflection to reach the keyboard's action button.
        TeacherChatView v = ReflectionHelpers.getField(a, "mViewDelegate");
        return v.keyboard.getActionButton();
    }

    /**
     * Clicks every tag whose text is the quote followed by 学豆, so pick(d, "10") matches "10学豆",
     * and then presses OK. If no tag matches, OK is still clicked.
     */
    static void pick(Dialog d, String quote) {
        ViewGroup tags = d.findViewById(R.id.layout_quotation);
        for (int i = 0; i < tags.getChildCount(); i++)
            if (((TextView) tags.getChildAt(i)).getText().toString().equals(quote + "学豆")) tags.getChildAt(i).performClick();
        d.findViewById(R.id.btn_ok).performClick();
    }

    /** An invitation is quoted through QuotationSelectDialog: no empty quote, a quote below the asker's range refused, one inside accepted. */
    @Test
    public void quoteAnInvitation() {
        Answerers.logInApproved("11400000101");
        JsonObject g = (JsonObject) Answerers.ask("11400000102", "求解一元二次方程", 0)[1];
        TeacherChatActivity a = open(Answerers.invitation(g));
        TextView action = actionButton(a);
        action.performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof QuotationSelectDialog && d.isShowing());
        // nothing picked: OK stays disabled once shown, so no empty quote can be sent
        MainLooperWait.until("dialog shown", () -> !d.findViewById(R.id.btn_ok).isEnabled());
        // A quote of 1 is below the asker's range, so the backend refuses it and the failure toast
        // appears.
        pick(d, "1");
        MainLooperWait.until("refusal", () -> "提交报价失败，请稍后再试！".equals(ShadowToast.getTextOfLatestToast()));
        // The same dialog is used again after the refusal, so it must stay open and usable.
        pick(d, "10");
        MainLooperWait.until("quote accepted", () -> "报价已提交".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("已提交报价", action.getText().toString());
        assertFalse(action.isEnabled());
        JsonObject mine = StandInCalls.call(LoginPrefs.getAccessToken(), "GET", "xueba/answer/items?page=1", null).getAsJsonArray().get(0).getAsJsonObject();
        // The tag "10" is stored as money 1000, so each displayed unit is held as 100.
        assertEquals(1000, mine.get("money").getAsInt());
        assertEquals(1, mine.get("status").getAsInt());
    }

    private static AoGroup answerRecord(String answerId) {
        // Deserializes the backend's answer info into AoGroup, the type the chat activity is
        // opened with.
        return GsonCreator.getGson().fromJson(StandInCalls.call(LoginPrefs.getAccessToken(), "GET", "xueba/answer/info?answerId=" + answerId, null), AoGroup.class);
    }

    /** Giving up a taken question from the chat menu puts it back to the askers' side. */
    @Test
    public void giveUpATakenQuestion() {
        Answerers.logInApproved("11400000121");
        // q[0] is the asker's token, q[1] the group id and q[2] the answer id, as the later calls
        // use them.
        String[] q = Answerers.taken(LoginPrefs.getAccessToken(), "11400000122", "化学方程式配平");
        AoGroup g = answerRecord(q[2]);
        TeacherChatActivity a = open(g);
        // Calls the menu listener directly with position 3 instead of tapping the menu.
        ReflectionHelpers.<GroupItemClickListener>getField(a, "itemClickListener").onItemClick(3, g);
        // Polls the backend until the answer record reaches status 30.
        MainLooperWait.until("given up", () -> answerRecord(q[2]).getStatus() == 30);
    }

    /** The asker writes from its own device and the answerer replies from the chat: both show at once, without reopening it. */
    @Test
    public void receivedAndSentMessagesShow() throws Exception {
        Answerers.logInApproved("11400000131");
        String[] q = Answerers.taken(LoginPrefs.getAccessToken(), "11400000132", "三角形内角和是多少");
        // The app's socket must be up before the chat opens so that live messages reach it.
        ChatFixture.connect();
        TeacherChatActivity a = open(answerRecord(q[2]));
        View list = a.findViewById(R.id.rv_chat);
        MainLooperWait.until("history", () -> ViewText.contains(list, "三角形内角和是多少"));
        IO.Options o = new IO.Options();
        o.forceNew = true;
        // forceNew gives the asker its own socket.io Manager, separate from the app's connection
        // in the same JVM.
        Socket asker = IO.socket(Backend.get().socketUrl() + "?username=11400000132&access_token=" + q[0] + "&deptId=1", o);
        asker.connect();
        try {
            MainLooperWait.until("asker online", asker::connected);
            // Sends as the asker through the same chatevent the app uses; the field names,
            // including recevier, stand as the payload needs them.
            asker.emit("chatevent", new JSONObject().put("content", new JSONObject().put("id", "114c1").put("groupId", q[1])
                    .put("type", 0).put("message", "是180度吗").put("sender", "11400000132").put("recevier", "11400000131")));
            MainLooperWait.until("the asker's message", () -> ViewText.contains(list, "是180度吗"));
        } finally {
            // The asker's socket is disconnected even when the wait fails.
            asker.disconnect();
        }
        ((TextView) a.findViewById(R.id.et_chat)).setText("对，是180度");
        // The reply goes through the chat's own send button, so the answerer's outgoing path is
        // tested too.
        a.findViewById(R.id.btn_send).performClick();
        MainLooperWait.until("the answerer's message", () -> ViewText.contains(list, "对，是180度"));
    }
}
