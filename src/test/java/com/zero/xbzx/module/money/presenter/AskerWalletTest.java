/*
 * Drives the student app's wallet screens against the test Backend: the purse with balance, parent
 * card and vouchers, voucher exchange and deletion, the parent-card share dialog, the pay centre
 * with its trade list and an SMS reset of the pay password, and a top-up. Each test logs in its
 * own phone number with role 1 and starts from a reset activity stack. After a click, the test
 * checks the class of the started intent, then builds that screen itself with Robolectric; the
 * parent card alone is built from the intent the click produced. Helpers read a TextView's text,
 * take the next started activity's class, and wait for a list to hold a given count before laying
 * it out so its view holders exist.
 */
package com.zero.xbzx.module.money.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zero.xbzx.R;
import com.zero.xbzx.api.pay.PayApi;
import com.zero.xbzx.api.user.UserAuthApi;
import com.zero.xbzx.common.okhttp.RetrofitHelper;
import com.zero.xbzx.common.util.PasswordUtils;
import com.zero.xbzx.testing.Accounts;
import com.zero.xbzx.testing.ActivityStackReset;
import com.zero.xbzx.testing.Backend;
import com.zero.xbzx.testing.MainLooperWait;
import com.zero.xbzx.ui.PasswordView;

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
public class AskerWalletTest {

    @BeforeClass
    public static void backend() {
        // Calls Backend.get() once before any test, so its setup is done before the first activity
        // is built.
        Backend.get();
    }

    @Before
    public void freshActivityStack() {
        // Runs before each test so activities started by an earlier test are not left on the
        // stack.
        ActivityStackReset.forThisTest();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * getNextStartedActivity removes the intent it returns, so consecutive calls see consecutive
     * starts; a click that starts nothing leaves null, and the call on it then throws.
     */
    private static String next(Activity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Waits until the adapter exists and holds exactly items rows, then measures and lays the list
     * out on a 1080 by 1920 area; without a layout pass, findViewHolderForAdapterPosition has no
     * holders to return.
     */
    private static RecyclerView laidOut(Activity a, int id, int items) {
        RecyclerView rv = a.findViewById(id);
        MainLooperWait.until("list", () -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == items);
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 1920);
        return rv;
    }

    @Test
    public void theWalletShowsBalanceAndVouchersAndDeletesOne() {
        Accounts.logIn("11300000007", 1);
        // 1234 in hundredths shows as 12.34 on the purse below.
        Backend.get().credit("11300000007", 1234);
        // Calls shareGetCode before the purse opens; the voucher count checked below is expected
        // to read 1.0 after it.
        RetrofitHelper.create(PayApi.class).shareGetCode().blockingFirst();
        StudentPurseActivity purse = Robolectric.buildActivity(StudentPurseActivity.class).setup().get();
        MainLooperWait.until("account", () -> text(purse, R.id.tv_account_money).equals("12.34学豆"));
        // 未开通 means not opened: the account has no parent card.
        assertEquals("未开通", text(purse, R.id.tv_parent_card_money));
        MainLooperWait.until("voucher", () -> text(purse, R.id.tv_voucher_count).equals("1.0"));

        // an empty code is refused here; the stand-in knows no codes and says so
        purse.findViewById(R.id.tv_exchange_voucher).performClick();
        // No wait: the empty code is refused on the screen itself, so the toast is already there.
        assertEquals("输入兑换码", ShadowToast.getTextOfLatestToast());
        ((EditText) purse.findViewById(R.id.et_voucher_exchange_code)).setText("CODE1");
        purse.findViewById(R.id.tv_exchange_voucher).performClick();
        // The non-empty code goes to the backend and is answered asynchronously, hence the wait.
        MainLooperWait.until("refused", () -> "兑换码无效".equals(ShadowToast.getTextOfLatestToast()));

        purse.findViewById(R.id.layout_account_money).performClick();
        assertEquals(StudentAccountBalanceActivity.class.getName(), next(purse));
        StudentAccountBalanceActivity balance = Robolectric.buildActivity(StudentAccountBalanceActivity.class).setup().get();
        MainLooperWait.until("balance", () -> text(balance, R.id.tv_result_money).equals("12.34"));
        // the asker's recharge screen (StudentRechargeActivity) is not in the app: the tap only prints the failure
        balance.findViewById(R.id.btn_charge_in).performClick();
        // The recharge button starts nothing, so no intent is queued.
        assertNull(shadowOf(balance).getNextStartedActivity());

        purse.findViewById(R.id.tv_voucher_exchange_detail).performClick();
        assertEquals(VoucherExchangeRecordActivity.class.getName(), next(purse));
        VoucherExchangeRecordActivity records = Robolectric.buildActivity(VoucherExchangeRecordActivity.class).setup().get();
        // With no exchange records the empty layout is shown.
        MainLooperWait.until("no records", () -> records.findViewById(R.id.layout_empty).getVisibility() == View.VISIBLE);

        purse.findViewById(R.id.tv_voucher_more).performClick();
        assertEquals(VoucherDetailActivity.class.getName(), next(purse));
        VoucherDetailActivity detail = Robolectric.buildActivity(VoucherDetailActivity.class).setup().get();
        // A long press on the only voucher opens a popup; clicking its content, then the dialog's
        // tv_sure, confirms the delete.
        laidOut(detail, R.id.rv_voucher_list, 1).findViewHolderForAdapterPosition(0).itemView.performLongClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
        // The deletion is confirmed on the backend by polling page 1 of the voucher list until it
        // is empty.
        MainLooperWait.until("deleted", () -> RetrofitHelper.create(PayApi.class).queryMyVoucherList(1).blockingFirst().getResult().isEmpty());
    }

    @Test
    public void theParentCardScreenSharesTheParentAppLink() {
        Accounts.logIn("11300000008", 1);
        // Publishes a release whose link is the one expected on the clipboard at the end of this
        // test.
        Backend.get().release(1, 1, "http://example.invalid/parent.apk", "", false);
        StudentPurseActivity purse = Robolectric.buildActivity(StudentPurseActivity.class).setup().get();
        purse.findViewById(R.id.layout_parent_card).performClick();
        Intent open = shadowOf(purse).getNextStartedActivity();
        // The default of true means this passes only if the intent sets card_open_state to false.
        assertFalse(open.getBooleanExtra("card_open_state", true));
        // Built from the same intent, so the card screen sees card_open_state false and shows its
        // empty layout.
        StudentParentCardActivity card = Robolectric.buildActivity(StudentParentCardActivity.class, open).setup().get();
        assertEquals(View.VISIBLE, card.findViewById(R.id.layout_empty_parent_card).getVisibility());
        card.findViewById(R.id.tv_copy_link).performClick();
        MainLooperWait.until("share dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog share = ShadowDialog.getLatestDialog();
        share.findViewById(R.id.tv_share_weixin).performClick();
        // WeChat is not installed in the test environment, so the WeChat share only shows the
        // install prompt.
        assertEquals("请安装微信客户端！", ShadowToast.getTextOfLatestToast());
        share.dismiss();
        card.findViewById(R.id.tv_copy_link).performClick();
        // The same Dialog object is expected to be shown again after dismiss, so its isShowing is
        // polled.
        MainLooperWait.until("share dialog again", share::isShowing);
        share.findViewById(R.id.tv_copy_link).performClick();
        ClipboardManager clip = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://example.invalid/parent.apk", clip.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void thePayCentreShowsTradesAndResetsThePayPasswordBySms() {
        String phone = "11300000009";
        Accounts.logIn(phone, 1);
        Backend.get().credit(phone, 500);
        // Sets a pay password first so the home screen below reports it as set (已设置).
        RetrofitHelper.create(UserAuthApi.class).settingPayPassword(PasswordUtils.encrypt("111111")).blockingFirst();
        StudentPayCenterActivity centre = Robolectric.buildActivity(StudentPayCenterActivity.class).setup().get();
        centre.findViewById(R.id.tv_pay_detail).performClick();
        assertEquals(TradeDetailActivity.class.getName(), next(centre));
        TradeDetailActivity trades = Robolectric.buildActivity(TradeDetailActivity.class).setup().get();
        // One row, from the single credit above.
        laidOut(trades, R.id.rv_bill_record_list, 1);

        centre.findViewById(R.id.tv_pay_pwd).performClick();
        assertEquals(ChangePayPasswordHomeActivity.class.getName(), next(centre));
        ChangePayPasswordHomeActivity home = Robolectric.buildActivity(ChangePayPasswordHomeActivity.class).setup().get();
        MainLooperWait.until("status", () -> text(home, R.id.tv_password_status).equals("已设置"));
        home.findViewById(R.id.rl_reset_password).performClick();
        assertEquals(SetPayPasswordActivity.class.getName(), next(home));

        SetPayPasswordActivity reset = Robolectric.buildActivity(SetPayPasswordActivity.class).setup().get();
        // Confirming the phone moves to the SMS step, whose code view appears asynchronously.
        reset.findViewById(R.id.tv_check_phone_ok).performClick();
        MainLooperWait.until("sms step", () -> reset.findViewById(R.id.edit_verification_code_) != null);
        // entering the step sends the code
        MainLooperWait.until("sms sent", () -> Backend.get().smsCode(phone) != null);
        PasswordView code = reset.findViewById(R.id.edit_verification_code_);
        for (char c : Backend.get().smsCode(phone).toCharArray()) {
            // Maps each digit to its key code: '7' gives KEYCODE_0 + 7, which is KEYCODE_7; this
            // needs the code to be all digits.
            int key = KeyEvent.KEYCODE_0 + (c - '0');
            code.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key));
        }
        reset.findViewById(R.id.tv_retrieve_password_next).performClick();
        MainLooperWait.until("new password step", () -> reset.findViewById(R.id.edit_login_password_new) != null);
        EditText input = reset.findViewById(R.id.edit_login_password_new);
        input.setText("22222");
        // Five digits leave the finish button disabled; six enable it.
        assertFalse(reset.findViewById(R.id.tv_set_pay_password_finish).isEnabled());
        input.setText("222222");
        assertTrue(reset.findViewById(R.id.tv_set_pay_password_finish).isEnabled());
        reset.findViewById(R.id.tv_set_pay_password_finish).performClick();
        // Success is only seen as a toast, after the backend answers.
        MainLooperWait.until("set", () -> "设置成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aTopUpOnlyCreatesAnOrder() {
        Accounts.logIn("11300000010", 1);
        RechargeActivity recharge = Robolectric.buildActivity(RechargeActivity.class).setup().get();
        recharge.findViewById(R.id.rl_weixin_pay_type).performClick();
        recharge.findViewById(R.id.rb_recharge_ten).performClick();
        recharge.findViewById(R.id.btn_recharge_in).performClick();
        // No event marks the end of the top-up, so the looper runs for a fixed second before the
        // account is checked.
        MainLooperWait.idleFor(1000);
        // The balance stays 0 and the order detail is empty: choosing WeChat and the ten option
        // and pressing recharge moves no money.
        assertEquals(0, RetrofitHelper.create(PayApi.class).queryAccount().blockingFirst().getResult().getAmount());
        assertTrue(RetrofitHelper.create(PayApi.class).queryOrderDetail("11300000010", 1).blockingFirst().getResult().isEmpty());
    }
}
