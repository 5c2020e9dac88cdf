/*
 * Covers paying for a question in the asking app, from the ask screen through PayQuestionDialog to
 * the pay-password dialogs. publish fills in the ask screen and returns the pay dialog once its
 * account text has loaded. Each test resets the activity stack and credits an account first, since
 * success is judged by the ask screen finishing and by the activity it starts. Results are checked
 * against the backend through the app's own Retrofit APIs, with amounts in cents: the first test
 * pays 10 学豆 from a 2000 balance, the second pays 9 from the family card after a 1.0 voucher.
 */
package com.zero.xbzx.module.chat.page.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.zero.xbzx.R;
import com.zero.xbzx.api.chat.UserChatApi;
import com.zero.xbzx.api.pay.PayApi;
import com.zero.xbzx.api.user.UserAuthApi;
import com.zero.xbzx.common.okhttp.RetrofitHelper;
import com.zero.xbzx.common.util.PasswordUtils;
import com.zero.xbzx.module.chat.page.presenter.PayVoucherListActivity;
import com.zero.xbzx.module.chat.page.presenter.StudentChatActivity;
import com.zero.xbzx.module.money.presenter.SetPayPasswordActivity;
import com.zero.xbzx.module.question.presenter.QuestionActivity;
import com.zero.xbzx.testing.Accounts;
import com.zero.xbzx.testing.ActivityStackReset;
import com.zero.xbzx.testing.Backend;
import com.zero.xbzx.testing.MainLooperWait;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = com.zero.xbzx.student.MainApplication.class)
public class PayQuestionDialogTest {

    @BeforeClass
    public static void backend() {
        Backend.get();
    }

    @Before
    public void freshActivityStack() {
        ActivityStackReset.forThisTest();
    }

    /**
     * The id must name a TextView in the dialog; anything else throws instead of returning text.
     */
    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /** Publishes a text question from the ask screen and returns the pay dialog it opens. */
    private static PayQuestionDialog publish(QuestionActivity ask) {
        RecyclerView subjects = ask.findViewById(R.id.recyclerView_subject);
        MainLooperWait.until("subjects", () -> subjects.getAdapter().getItemCount() > 0);
        // Measured and laid out by hand at 1080 by 600 because findViewHolderForAdapterPosition
        // returns null for rows that have never been laid out.
        subjects.measure(0, 0);
        subjects.layout(0, 0, 1080, 600);
        subjects.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_grid_image).performClick();
        ((EditText) ask.findViewById(R.id.edit_question_content)).setText("求解这道题");
        ask.findViewById(R.id.rb_answer_mode).performClick();
        // The dialog showing before the tap is kept so the wait accepts only a new one; on a
        // test's second publish the older PayQuestionDialog would otherwise pass at once.
        Dialog before = ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.tv_auxiliary_tool).performClick();
        MainLooperWait.until("pay dialog", () -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof PayQuestionDialog);
        PayQuestionDialog pay = (PayQuestionDialog) ShadowDialog.getLatestDialog();
        // The balance arrives after the dialog shows, so the labels are read only once it has
        // loaded.
        MainLooperWait.until("account", () -> text(pay, R.id.tv_has_money).contains("学豆"));
        assertEquals("5学豆(普通老师)", text(pay, R.id.rb_normal_teacher));
        assertEquals("50学豆(金牌老师)", text(pay, R.id.rb_best_teacher));
        return pay;
    }

    @Test
    public void aQuestionIsPaidFromTheBalanceOnceAPayPasswordIsSet() {
        Accounts.logIn("11300000003", 1);
        Backend.get().credit("11300000003", 2000);
        QuestionActivity ask = Robolectric.buildActivity(QuestionActivity.class).setup().get();

        // WeChat only asks the backend for an order and hands it to WeChat; nothing is paid here
        PayQuestionDialog pay = publish(ask);
        pay.findViewById(R.id.rl_weixin_pay_type).performClick();
        pay.findViewById(R.id.btn_pay_question_money).performClick();
        assertFalse(pay.isShowing());
        // Half a second of idling gives any payment call time to land; the first group's status
        // still 0 afterwards shows nothing was paid.
        MainLooperWait.idleFor(500);
        assertEquals(0, RetrofitHelper.create(UserChatApi.class).getStudentGroupList(1).blockingFirst().getResult().get(0).getStatus());

        pay = publish(ask);
        // amounts come in cents and are shown in yuan
        assertEquals("余额：20.00学豆", text(pay, R.id.tv_has_money));
        assertEquals("10学豆", text(pay, R.id.tv_question_pay));
        assertTrue(pay.commonCheckButton.isSelected());

        // no pay password yet: the setup dialog; only six digits enable "next"; a mismatch starts over
        pay.findViewById(R.id.btn_pay_question_money).performClick();
        Dialog setup = ShadowDialog.getLatestDialog();
        ((EditText) setup.findViewById(R.id.input_set_password)).setText("12345");
        // Five digits keep next disabled and six enable it, so the boundary is checked on both
        // sides.
        assertFalse(setup.findViewById(R.id.btn_set_password_next).isEnabled());
        ((EditText) setup.findViewById(R.id.input_set_password)).setText("123456");
        assertTrue(setup.findViewById(R.id.btn_set_password_next).isEnabled());
        setup.findViewById(R.id.btn_set_password_next).performClick();
        ((EditText) setup.findViewById(R.id.input_set_password_two)).setText("654321");
        setup.findViewById(R.id.btn_set_password_ok).performClick();
        assertEquals("两次密码输入不一致！", ShadowToast.getTextOfLatestToast());
        ((EditText) setup.findViewById(R.id.input_set_password)).setText("123456");
        setup.findViewById(R.id.btn_set_password_next).performClick();
        ((EditText) setup.findViewById(R.id.input_set_password_two)).setText("123456");
        setup.findViewById(R.id.btn_set_password_ok).performClick();
        MainLooperWait.until("password set", () -> "设置密码成功".equals(ShadowToast.getTextOfLatestToast()));

        // a wrong pay password is refused and offers a reset
        pay.findViewById(R.id.btn_pay_question_money).performClick();
        Dialog entry = ShadowDialog.getLatestDialog();
        // The entry dialog shows the same fee as a decimal, 10.0, unlike the 10学豆 label of the pay
        // dialog.
        assertEquals("10.0", text(entry, R.id.tv_pay_money));
        ((EditText) entry.findViewById(R.id.input_pay_password)).setText("000000");
        // No button is tapped: entering six digits submits on its own, and a new dialog replacing
        // the entry one marks the refusal.
        MainLooperWait.until("refused", () -> ShadowDialog.getLatestDialog() != entry);
        assertEquals("支付密码不正确", ShadowToast.getTextOfLatestToast());
        Dialog wrong = ShadowDialog.getLatestDialog();
        assertEquals("支付密码不正确", text(wrong, R.id.ui_dialog_message));
        wrong.findViewById(R.id.ui_dialog_positive).performClick();
        assertEquals(SetPayPasswordActivity.class.getName(), shadowOf(ask).getNextStartedActivity().getComponent().getClassName());
        // A refused password leaves the balance at 2000 cents; the delta 0 is there because the
        // amount is compared as a floating value.
        assertEquals(2000, RetrofitHelper.create(PayApi.class).queryAccount().blockingFirst().getResult().getAmount(), 0);

        pay.findViewById(R.id.btn_pay_question_money).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        ((EditText) again.findViewById(R.id.input_pay_password)).setText("123456");
        MainLooperWait.until("paid", ask::isFinishing);
        assertEquals(StudentChatActivity.class.getName(), shadowOf(ask).getNextStartedActivity().getComponent().getClassName());
        // 2000 − 1000 = 1000 cents: exactly the 10 学豆 question fee left the balance.
        assertEquals(1000, RetrofitHelper.create(PayApi.class).queryAccount().blockingFirst().getResult().getAmount(), 0);
    }

    @Test
    public void aVoucherIsChosenFromTheListAndTheRestPaidByFamilyCard() {
        Accounts.logIn("11300000004", 1);
        // Funds the family card: the parent-card amount checked after paying starts from these
        // 2000 cents.
        Backend.get().credit("kin:11300000004", 2000);
        // The pay password is set through the API with the client's encryption, so this test skips
        // the setup dialog the first test walks through.
        RetrofitHelper.create(UserAuthApi.class).settingPayPassword(PasswordUtils.encrypt("123456")).blockingFirst();
        RetrofitHelper.create(PayApi.class).shareGetCode().blockingFirst();
        QuestionActivity ask = Robolectric.buildActivity(QuestionActivity.class).setup().get();
        PayQuestionDialog pay = publish(ask);
        MainLooperWait.until("voucher count", () -> text(pay, R.id.tv_voucher_available_count).equals("1张可用"));

        pay.findViewById(R.id.ll_voucher_click).performClick();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        PayVoucherListActivity list = Robolectric.buildActivity(PayVoucherListActivity.class, open).setup().get();
        RecyclerView rv = list.findViewById(R.id.rv_voucher_list);
        MainLooperWait.until("vouchers", () -> rv.getAdapter().getItemCount() == 1);
        // Laid out by hand for the same reason as the subject list in publish.
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 1920);
        View item = rv.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("1.0", ((TextView) item.findViewById(R.id.tv_voucher_count)).getText().toString());
        item.performClick();
        // Choosing a voucher finishes the list at once and hands the choice back to the open pay
        // dialog, which then shows its value.
        assertTrue(list.isFinishing());
        assertEquals("1.0学豆", text(pay, R.id.tv_voucher_available_count));

        // the voucher pays part; the rest comes from the family card a parent opened
        assertEquals(View.VISIBLE, pay.findViewById(R.id.rl_type_parent_card).getVisibility());
        pay.findViewById(R.id.rl_type_parent_card).performClick();
        pay.findViewById(R.id.btn_pay_question_money).performClick();
        Dialog entry = ShadowDialog.getLatestDialog();
        // 10 学豆 minus the 1.0 voucher leaves 9.0 to pay.
        assertEquals("9.0", text(entry, R.id.tv_pay_money));
        ((EditText) entry.findViewById(R.id.input_pay_password)).setText("123456");
        MainLooperWait.until("paid", ask::isFinishing);
        // 2000 − 900 = 1100 cents left on the family card; the voucher part is not charged to it.
        assertEquals(1100, RetrofitHelper.create(PayApi.class).queryAccount().blockingFirst().getResult().getParentCardAmount());

        // now used: listed as disabled, and a tap does not choose it
        PayVoucherListActivity again = Robolectric.buildActivity(PayVoucherListActivity.class).setup().get();
        RecyclerView rv2 = again.findViewById(R.id.rv_voucher_list);
        MainLooperWait.until("vouchers", () -> rv2.getAdapter().getItemCount() == 1);
        rv2.measure(0, 0);
        rv2.layout(0, 0, 1080, 1920);
        rv2.findViewHolderForAdapterPosition(0).itemView.performClick();
        // A used voucher's tap leaves the list open, where a usable one finished it.
        assertFalse(again.isFinishing());
        // from a recharge with nothing payable the list is empty without asking
        PayVoucherListActivity recharge = Robolectric.buildActivity(PayVoucherListActivity.class,
                new Intent().putExtra("recharge", true).putExtra("showCanUse", false)).setup().get();
        assertEquals(View.VISIBLE, recharge.findViewById(R.id.layout_empty).getVisibility());
    }
}
