/*
 * Follows one paid quotation through the refund flow across two accounts and several screens. The
 * tutor signs up and certifies, the asker is credited and sets a pay password, asks a question,
 * and the tutor quotes on it; the helper use rewrites the token and user name in LoginPrefs to
 * switch sides, so the steps must run in the order shown. The asker pays through PayDialog, files
 * a refund in AskRefundActivity and gets the appeal push in the open chat. The asker then opens
 * the bill from RefundManagerActivity, and after the review the balance and the tutor's
 * RefundResultActivity row are checked.
 */
package com.zero.xbzx.module.refund.presenter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zero.xbzx.R;
import com.zero.xbzx.api.chat.UserChatApi;
import com.zero.xbzx.api.chat.model.entities.AoGroup;
import com.zero.xbzx.api.chat.model.message.AoMessage;
import com.zero.xbzx.api.pay.PayApi;
import com.zero.xbzx.api.question.TeacherAnswerApi;
import com.zero.xbzx.api.user.CertificateApi;
import com.zero.xbzx.api.user.UserAuthApi;
import com.zero.xbzx.api.user.model.CertificatingParams;
import com.zero.xbzx.common.okhttp.RetrofitHelper;
import com.zero.xbzx.common.push.core.model.PushEnvelope;
import com.zero.xbzx.common.push.jpush.JPushData;
import com.zero.xbzx.module.chat.page.adapter.holder.ImMessageAdapter;
import com.zero.xbzx.module.chat.page.presenter.StudentChatActivity;
import com.zero.xbzx.module.chat.push.RefundAppealPushHandler;
import com.zero.xbzx.common.util.PasswordUtils;
import com.zero.xbzx.module.chat.page.dialog.PayDialog;
import com.zero.xbzx.module.login.model.LoginResponse;
import com.zero.xbzx.module.login.prefs.LoginPrefs;
import com.zero.xbzx.testing.Accounts;
import com.zero.xbzx.testing.ActivityStackReset;
import com.zero.xbzx.testing.AskedQuestions;
import com.zero.xbzx.testing.Backend;
import com.zero.xbzx.testing.MainLooperWait;
import com.zero.xbzx.testing.StandInCalls;
import com.zero.xbzx.testing.ViewText;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = com.zero.xbzx.student.MainApplication.class)
public class RefundTest {
    /**
     * Two fixed accounts: the asker pays and asks for the refund, the tutor quotes and later sees
     * the refund record.
     */
    private static final String ASKER = "11300000030", TUTOR = "11300000031";

    /**
     * Runs once before the class's test, so Backend.get() has been called before the first
     * sign-up.
     */
    @BeforeClass
    public static void backend() {
        Backend.get();
    }

    @Before
    public void freshActivityStack() {
        ActivityStackReset.forThisTest();
    }

    /**
     * Writes the token type with the access token, the access and refresh tokens, and the phone
     * into LoginPrefs; the tutor's sign-up response is kept so it can be switched back in after
     * the asker logs in.
     */
    private static void use(String phone, LoginResponse login) {
        LoginPrefs.setAuthToken(login.getTokenType(), login.getAccessToken());
        LoginPrefs.saveTokens(login.getAccessToken(), login.getRefreshToken());
        LoginPrefs.setUserName(phone);
    }

    /**
     * Returns the text of a TextView inside a dialog; used for amounts, the pay method and the
     * error message.
     */
    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /**
     * Waits until the adapter exists and holds exactly items rows, then measures and lays out at
     * 1080×1920 so view holders exist for findViewHolderForAdapterPosition; a missing or extra row
     * keeps the wait from succeeding.
     */
    private static RecyclerView laidOut(Activity a, int id, int items) {
        RecyclerView rv = a.findViewById(id);
        MainLooperWait.until("list", () -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == items);
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 1920);
        return rv;
    }

    @Test
    public void aPaidQuoteIsRefundedAfterReview() throws Exception {
        LoginResponse tutor = Accounts.signUp(TUTOR, 2);
        use(TUTOR, tutor);
        CertificatingParams cert = new CertificatingParams();
        cert.setRealname("王老师");
        cert.setIdNumber("110101199001011234");
        // Certification is submitted as the tutor, and review(TUTOR, true) follows before the
        // tutor quotes.
        RetrofitHelper.create(CertificateApi.class).submitCareerTeacherCertification(cert).blockingFirst();
        Backend.get().review(TUTOR, true);
        LoginResponse asker = Accounts.logIn(ASKER, 1);
        // The asker starts with 3000; paying the 1500 quote leaves 1500, and the refund brings it
        // back to 3000.
        Backend.get().credit(ASKER, 3000);
        // The password is stored through PasswordUtils.encrypt; the dialog later refuses "000000"
        // and accepts the plain "123456".
        RetrofitHelper.create(UserAuthApi.class).settingPayPassword(PasswordUtils.encrypt("123456")).blockingFirst();
        // Asks in mode 0 as the asker; only the group id is kept, for the tutor's quote.
        String groupId = AskedQuestions.ask("请老师报价", 0).getGroupId();
        use(TUTOR, tutor);
        // The quote is 1500 in the server's units; the dialogs below show it as 15, that is 1500 /
        // 100.
        String answerId = RetrofitHelper.create(TeacherAnswerApi.class).submitQuotation(groupId, 1500).blockingFirst().getResult().getAnswerId();
        use(ASKER, asker);

        // the quote is paid from the balance; a wrong pay password is refused first
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Receives the answer id and the amount as the string "1500", shown as "15元" on its first
        // line.
        PayDialog pay = new PayDialog(host, answerId, "1500");
        pay.show();
        assertEquals("15元", text(pay, R.id.tv_question_money));
        // The payment method name appears only once the account has loaded, so the pay button is
        // pressed after this wait.
        MainLooperWait.until("account", () -> text(pay, R.id.tv_pay_type_name).equals("学豆支付"));
        pay.findViewById(R.id.btn_pay_question_money).performClick();
        Dialog entry = ShadowDialog.getLatestDialog();
        // The password dialog repeats the same amount as "￥15".
        assertEquals("￥15", text(entry, R.id.tv_pay_money));
        ((EditText) entry.findViewById(R.id.input_pay_password)).setText("000000");
        // No button is pressed after the text is set: the wait relies on entering the password to
        // submit it, and a different latest dialog means the error dialog has opened over the
        // entry.
        MainLooperWait.until("refused", () -> ShadowDialog.getLatestDialog() != entry);
        assertEquals("支付密码不正确", text(ShadowDialog.getLatestDialog(), R.id.ui_dialog_message));
        // Closing the error with its negative button leaves the entry dialog open, so the correct
        // password goes into the same field.
        ShadowDialog.getLatestDialog().findViewById(R.id.ui_dialog_negative).performClick();
        ((EditText) entry.findViewById(R.id.input_pay_password)).setText("123456");
        MainLooperWait.until("paid", () -> "支付成功!".equals(ShadowToast.getTextOfLatestToast()));
        AoGroup group = RetrofitHelper.create(UserChatApi.class).getStudentGroupInfo(groupId).blockingFirst().getResult();
        // After payment the group's status is 2, and the next line shows the balance down from
        // 3000 to 1500.
        assertEquals(2, group.getStatus());
        assertEquals(1500, RetrofitHelper.create(PayApi.class).queryAccount().blockingFirst().getResult().getAmount());

        // the refund form: reason and details are required, a photo goes up with it
        AskRefundActivity refund = Robolectric.buildActivity(AskRefundActivity.class, new Intent().putExtra("groupInfo", group)).setup().get();
        // Each press before the form is complete is refused with a toast: first for the missing
        // reason, then for the missing description.
        refund.findViewById(R.id.btn_ask_refund).performClick();
        assertEquals("请选择退款原因！", ShadowToast.getTextOfLatestToast());
        refund.findViewById(R.id.ll_refund_reason).performClick();
        // The reason is chosen in a dialog opened from ll_refund_reason; tv_answer_wrong is one of
        // its choices.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_answer_wrong).performClick();
        refund.findViewById(R.id.btn_ask_refund).performClick();
        assertEquals("请添加描述信息，方便我们尽快给您回复！", ShadowToast.getTextOfLatestToast());
        ((EditText) refund.findViewById(R.id.et_feedback_question)).setText("答案是错的");
        File photo = File.createTempFile("refund", ".jpg");
        Files.write(photo.toPath(), new byte[]{4, 5, 6});
        // As on the asking screen, the photo comes back through onActivityResult with code 233 and
        // a "photo_path" extra, so it goes up with the application.
        refund.onActivityResult(233, Activity.RESULT_OK, new Intent().putExtra("photo_path", photo.getPath()));
        refund.findViewById(R.id.btn_ask_refund).performClick();
        // The screen finishing marks a successful application; the success toast is checked after
        // it.
        MainLooperWait.until("applied", refund::isFinishing);
        assertEquals("申请退款成功！", ShadowToast.getTextOfLatestToast());

        // a refund push (type 6) reaches the open chat of that question: the appeal's latest message shows there
        StudentChatActivity chat = Robolectric.buildActivity(StudentChatActivity.class, new Intent().putExtra("groupInfo", group)).setup().get();
        // Waits until the chat list shows the question text, so the history has loaded before the
        // push adds to it.
        MainLooperWait.until("chat history", () -> ViewText.contains(chat.findViewById(R.id.rv_chat), "请老师报价"));
        // Takes the asker's first appeal on page 1 as raw JSON through StandInCalls, to serve as
        // the push body.
        JsonObject appeal = StandInCalls.call(asker.getAccessToken(), "GET", "xueba/appeal/student/infos?page=1", null).getAsJsonArray().get(0).getAsJsonObject();
        // Sets on the appeal's aoGroup a lastMessage of type 0 from the tutor, with orderNum 2,
        // for this group; its text is what the chat must show.
        appeal.getAsJsonObject("aoGroup").add("lastMessage", JsonParser.parseString("{\"id\":\"113r1\",\"groupId\":\"" + groupId
                + "\",\"type\":0,\"orderNum\":2,\"sender\":\"" + TUTOR + "\",\"message\":\"平台已受理您的退款申请\"}"));
        // The envelope wraps an empty JPushData whose body is the edited appeal, turned from
        // Gson's JsonObject into org.json's JSONObject through its string form.
        PushEnvelope<JPushData> push = new PushEnvelope<>(new JPushData());
        push.getPayload().setMessageBody(new JSONObject(appeal.toString()));
        new RefundAppealPushHandler().onPush("receive", "com.zerone.xbzx.push_message", push);
        // the bus delivers on this (main) thread at once: checked before a later reload of the chat can replace the list
        List<AoMessage> shown = ((ImMessageAdapter) ((RecyclerView) chat.findViewById(R.id.rv_chat)).getAdapter()).getItems();
        // The newest item, at index size - 1, must be the pushed message.
        assertEquals("平台已受理您的退款申请", shown.get(shown.size() - 1).getMessage());
        chat.finish();

        // the asker's refund list opens the service bill
        RefundManagerActivity manager = Robolectric.buildActivity(RefundManagerActivity.class).setup().get();
        // Exactly one refund is expected; clicking the row's detail layout starts the next screen,
        // which is captured as an intent rather than launched.
        laidOut(manager, R.id.rv_refund_list, 1).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.layout_refund_detail).performClick();
        Intent bill = shadowOf(manager).getNextStartedActivity();
        assertEquals(ServiceBillDetailActivity.class.getName(), bill.getComponent().getClassName());
        // Built from the captured intent, so the bill shows whatever the list passed on.
        ServiceBillDetailActivity detail = Robolectric.buildActivity(ServiceBillDetailActivity.class, bill).setup().get();
        // The description typed in the form comes back with a label in front.
        assertEquals("问题描述：答案是错的", ((TextView) detail.findViewById(R.id.tv_refund_des)).getText().toString());

        // the platform agrees: the money is back; the answerer sees the refund in the record list
        Backend.get().review(ASKER, true);
        assertEquals(3000, RetrofitHelper.create(PayApi.class).queryAccount().blockingFirst().getResult().getAmount());
        // The record list is opened as the tutor, so the refund is seen from the answerer's side.
        use(TUTOR, tutor);
        RefundResultActivity record = Robolectric.buildActivity(RefundResultActivity.class).setup().get();
        // One row is expected, and its state text must read as approved.
        TextView state = laidOut(record, R.id.rv_refund_list, 1).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_refund_state);
        assertEquals("审核通过", state.getText().toString());
    }
}
