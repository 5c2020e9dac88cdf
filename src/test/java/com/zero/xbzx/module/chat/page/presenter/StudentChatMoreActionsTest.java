/*
 * Exercises five of the asker's actions on StudentChatActivity against the backend: refund from
 * the function grid, withdrawal from the timer line, paying a quote through PayDialog, adding
 * money to a backdated question, and re-asking after nobody took it. Each test sets up its account
 * and question through the testing helpers, opens the activity with the group in the "groupInfo"
 * extra and waits on the main looper for a view state. It then taps that view and checks the
 * dialog, toast or started intent, or the status the backend reports. Keyboard views are reached
 * through the private mViewDelegate by reflection.
 */
package com.zero.xbzx.module.chat.page.presenter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.GridView;
import android.widget.TextView;

import com.zero.xbzx.R;
import com.zero.xbzx.api.chat.model.entities.AoGroup;
import com.zero.xbzx.api.chat.model.message.AoMessage;
import com.zero.xbzx.common.util.PasswordUtils;
import com.zero.xbzx.module.chat.page.adapter.holder.ImMessageAdapter;
import com.zero.xbzx.module.chat.page.dialog.PayDialog;
import com.zero.xbzx.module.chat.page.dialog.PayQuestionDialog;
import com.zero.xbzx.module.chat.page.question.StudentChatView;
import com.zero.xbzx.module.home.presenter.MainActivity;
import com.zero.xbzx.module.login.prefs.LoginPrefs;
import com.zero.xbzx.module.refund.presenter.AskRefundActivity;
import com.zero.xbzx.testing.Accounts;
import com.zero.xbzx.testing.ActivityStackReset;
import com.zero.xbzx.testing.Answerers;
import com.zero.xbzx.testing.AskedQuestions;
import com.zero.xbzx.testing.Backend;
import com.zero.xbzx.testing.ChatFixture;
import com.zero.xbzx.testing.MainLooperWait;
import com.zero.xbzx.testing.StandInCalls;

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

import java.util.List;

/** More of the asker's actions, tapped on StudentChatActivity against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.zero.xbzx.student.MainApplication.class)
public class StudentChatMoreActionsTest {
    /**
     * Only the refund and quote tests assign this field; in the other tests it stays null, and
     * close() passes whatever it holds to ChatFixture.close.
     */
    private ChatFixture.Taken taken;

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
        ChatFixture.close(taken);
    }

    private static StudentChatActivity open(AoGroup g) {
        // setup() takes the activity through create, start and resume. The group travels under the
        // same "groupInfo" key that the refund test later finds on AskRefundActivity's intent.
        return Robolectric.buildActivity(StudentChatActivity.class, new Intent().putExtra("groupInfo", g)).setup().get();
    }

    private static StudentChatView view(StudentChatActivity chat) {
        // mViewDelegate is private and read by reflection, so renaming it breaks these tests at
        // run time and not at compile time.
        return ReflectionHelpers.getField(chat, "mViewDelegate");
    }

    private static int status(String groupId) {
        // Uses whichever access token is currently logged in, so the caller must already be logged
        // in as the asker who owns the group.
        return StandInCalls.call(LoginPrefs.getAccessToken(), "GET", "xueba/group/info?groupId=" + groupId, null).getAsJsonObject().get("status").getAsInt();
    }

    @Test
    public void refundOpensAskRefundActivity() {
        taken = ChatFixture.takenQuestion("11200000301", "11200000302");
        StudentChatActivity chat = open(taken.group);
        GridView grid = chat.findViewById(R.id.gv_apps);
        MainLooperWait.until("group info", () -> grid.getAdapter().getCount() == 5);
        // Index 4 is the last of the five entries counted above; the taps depend on the grid's
        // order.
        grid.getAdapter().getView(4, null, grid).performClick();   // 申请退款
        // Under Robolectric the started intent is recorded and not launched, so the test checks
        // only the target class and that the same group id went along with it.
        Intent next = shadowOf(chat).getNextStartedActivity();
        assertEquals(AskRefundActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(taken.group.getGroupId(), ((AoGroup) next.getSerializableExtra("groupInfo")).getGroupId());
    }

    @Test
    public void withdrawnFromTheTimerLine() {
        Accounts.logIn("11200000303", Answerers.ASKER);
        ActivityStackReset.forThisTest();
        AoGroup g = AskedQuestions.ask("撤销这道题", 0);
        StudentChatActivity chat = open(g);
        TextView line = view(chat).keyboard.getActionWhiteTextView();
        // Waits until the timer line ends with the cancel link's text. Firing the first
        // ClickableSpan in that text is the same as a user tapping the link.
        MainLooperWait.until("timer", () -> line.getText().toString().endsWith("取消提问"));
        ((Spanned) line.getText()).getSpans(0, line.length(), ClickableSpan.class)[0].onClick(line);
        // On this confirmation dialog, tv_cancel is the view that goes ahead with the withdrawal;
        // the success toast follows it.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel).performClick();
        MainLooperWait.until("withdrawn", () -> "撤消问题成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("问题已被取消", line.getText().toString());
        // After the withdrawal the backend reports status 40 for the group.
        assertEquals(40, status(g.getGroupId()));
    }

    @Test
    public void quotePaidThroughPayDialog() {
        // The answerer is a fresh sign-up rather than one from takenQuestion, so the test builds
        // Taken by hand and sets only answererToken for close().
        taken = new ChatFixture.Taken();
        taken.answererToken = StandInCalls.signUp("11200000306", Answerers.ANSWERER);
        StandInCalls.call(taken.answererToken, "POST", "rate/certification", com.google.gson.JsonParser.parseString("{\"realname\":\"王老师\",\"idNumber\":\"110101199001011234\"}"));
        // The answerer's certification is approved before it sends a quotation.
        Backend.get().review("11200000306", true);
        Accounts.logIn("11200000305", Answerers.ASKER);
        ActivityStackReset.forThisTest();
        AoGroup g = AskedQuestions.ask("报价这道题", 0);
        // The quote is 1000 and the asker is credited 1000 below, so the balance exactly covers
        // the payment.
        StandInCalls.call(taken.answererToken, "POST", "xueba/answer/quotation?groupId=" + g.getGroupId() + "&money=1000", null);
        Backend.get().credit("11200000305", 1000);
        // The password is set through PasswordUtils.encrypt, but the plain 123456 is what gets
        // typed into the password dialog later.
        StandInCalls.call(LoginPrefs.getAccessToken(), "POST", "payserver/account/setPassword?password=" + PasswordUtils.encrypt("123456"), null);
        StudentChatActivity chat = open(g);
        RecyclerView list = chat.findViewById(R.id.rv_chat);
        // The quote row exists only once the chat history, including the quotation, has loaded
        // into the list.
        MainLooperWait.until("quote row", () -> list.findViewById(R.id.ll_money_info) != null);
        list.findViewById(R.id.ll_money_info).performClick();
        Dialog pay = ShadowDialog.getLatestDialog();
        assertEquals(PayDialog.class, pay.getClass());
        // Pays only after the pay-type label shows the expected text, so the button is pressed on
        // a filled dialog.
        MainLooperWait.until("balance", () -> "学豆支付".equals(((TextView) pay.findViewById(R.id.tv_pay_type_name)).getText().toString()));
        pay.findViewById(R.id.btn_pay_question_money).performClick();
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.input_pay_password)).setText("123456");
        // Typing the password is the last step; no confirm click follows, so entering the text
        // alone leads to the payment.
        MainLooperWait.until("paid", () -> "支付成功!".equals(ShadowToast.getTextOfLatestToast()));
        // The group's status on the backend becomes 2 once the paid quote is taken.
        MainLooperWait.until("taken", () -> status(g.getGroupId()) == 2);
    }

    @Test
    public void moneyAddedFromTheTimerLine() {
        Accounts.logIn("11200000307", Answerers.ASKER);
        ActivityStackReset.forThisTest();
        AoGroup g = AskedQuestions.ask("加钱这道题", 1);
        Answerers.acceptQuote(LoginPrefs.getAccessToken(), "11200000307", g.getOrderId(), 1000);
        // Backdates the group by 6 × 60 × 1000 = 360,000 ms, six minutes, before the chat opens,
        // so the add-money notice can appear on the first load.
        Backend.get().backdate(g.getGroupId(), 6 * 60 * 1000);
        StudentChatActivity chat = open(g);
        MainLooperWait.until("add-money notice", () -> view(chat).keyboard.getAddMoneyTextView().isShown());
        view(chat).keyboard.getAddMoneyTextView().performClick();
        MainLooperWait.until("add-money dialog", () -> ShadowDialog.getLatestDialog() instanceof PayQuestionDialog && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void askedAgainAfterNobodyTookIt() {
        Accounts.logIn("11200000309", Answerers.ASKER);
        ActivityStackReset.forThisTest();
        // The socket is connected before the question is asked, so bus events such as
        // group_changed can reach the app later.
        ChatFixture.connect();
        AoGroup g = AskedQuestions.ask("再问这道题", 1);
        Answerers.acceptQuote(LoginPrefs.getAccessToken(), "11200000309", g.getOrderId(), 1000);
        Backend.get().robTimeout(g.getGroupId());
        // MainActivity is built first so that the home question list sits under the chat, as it
        // does in the app.
        Robolectric.buildActivity(MainActivity.class).setup();   // the home's question list, under the chat as in the app
        StudentChatActivity chat = open(g);
        MainLooperWait.until("re-ask offered", () -> view(chat).keyboard.getReAskTextView().isShown());
        view(chat).keyboard.getReAskTextView().performClick();
        MainLooperWait.until("pay dialog", () -> ShadowDialog.getLatestDialog() instanceof PayQuestionDialog && ShadowDialog.getLatestDialog().isShowing());
        // Once the re-ask dialog shows, the backend status is 0 and nothing has been paid yet.
        assertEquals(0, status(g.getGroupId()));

        // paid again it waits for answerers (100): the chat clears its messages but the question's own, so reopened it shows them
        List<Object> changes = ChatFixture.onBus("group_changed");
        // The current orderId is read from the group info because re-asking can give the group a
        // different order.
        String order = StandInCalls.call(LoginPrefs.getAccessToken(), "GET", "xueba/group/info?groupId=" + g.getGroupId(), null).getAsJsonObject().get("orderId").getAsString();
        // Pays by balance over HTTP, bypassing the dialog; the password matches no earlier
        // setPassword in this test.
        StandInCalls.call(LoginPrefs.getAccessToken(), "POST", "payserver/stupay/balanceRequest?tradeNo=" + order + "&money=1000&password=123456", null);
        // Waits on the recorded group_changed events for one with status 100, not on the backend.
        MainLooperWait.until("waiting again", () -> changes.stream().anyMatch(x -> ((AoGroup) x).getStatus() == 100));
        // Opening the chat again builds a second activity, whose list must still contain the
        // question's own message.
        ImMessageAdapter reopened = (ImMessageAdapter) ((RecyclerView) open(g).findViewById(R.id.rv_chat)).getAdapter();
        MainLooperWait.until("the question", () -> reopened.getItems().stream().anyMatch(x -> x instanceof AoMessage && "再问这道题".equals(((AoMessage) x).getMessage())));
    }
}
