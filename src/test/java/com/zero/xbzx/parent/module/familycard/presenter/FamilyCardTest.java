/*
 * Robolectric tests of the parent app's family card screens: the card list, opening a card, a
 * one-off top-up, automatic top-up, and the payment done page. parentWithTwoChildren sets up a
 * parent with two bound children and a balance on the first child's card. Each test opens a
 * screen, taps through its dialogs, and checks the views, the started intents and the orders or
 * contracts recorded by the test backend. No real payment client exists here, so the outcome of a
 * payment is fed in directly through WXPayEntryActivity.onResp, or checked as orders that were
 * never paid.
 */
package com.zero.xbzx.parent.module.familycard.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.zero.xbzx.api.child.ChildServiceApi;
import com.zero.xbzx.api.familycard.model.FamilyAccount;
import com.zero.xbzx.api.home.BindingChild;
import com.zero.xbzx.common.okhttp.RetrofitHelper;
import com.zero.xbzx.parent.R;
import com.zero.xbzx.parent.module.bindchild.BindChildCache;
import com.zero.xbzx.testing.ActivityStackReset;
import com.zero.xbzx.testing.Backend;
import com.zero.xbzx.testing.MainLooperWait;
import com.zero.xbzx.testing.Parents;
import com.zero.xbzx.wxapi.WXPayEntryActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FamilyCardTest {

    @BeforeClass
    public static void backend() {
        Backend.get();
    }

    @Before
    public void freshActivityStack() {
        ActivityStackReset.forThisTest();
    }

    /**
     * Builds the screen from an explicit Intent with a single Serializable extra, then runs the
     * full setup.
     */
    private static <T extends Activity> T open(Class<T> screen, String key, java.io.Serializable value) {
        return Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen).putExtra(key, value)).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Returns the class name of the next started activity, or null if none; each call consumes
     * that intent.
     */
    private static String started(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /**
     * Measures and lays the list out at 1080 by 1920 so its view holders exist; a position with no
     * holder makes this throw.
     */
    private static View item(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A parent with two bound children, the first one's card opened with 123.45 (cents 12345). */
    private static BindingChild[] parentWithTwoChildren(String parent, String first, String second) {
        Parents.logIn(parent);
        Parents.bindNewChild(first);
        Parents.bindNewChild(second);
        Backend.get().credit("kin:" + first, 12345);
        return BindChildCache.getBindChildren().toArray(new BindingChild[0]);
    }

    @Test
    public void cardsAreSplitIntoOpenedAndNotYetOpened() {
        parentWithTwoChildren("11100000501", "11100000502", "11100000503");
        FamilyCardActivity cards = Robolectric.buildActivity(FamilyCardActivity.class).setup().get();
        RecyclerView list = cards.findViewById(R.id.recycler_view);
        // the opened card, then the cell that adds one
        MainLooperWait.until("the cards", () -> list.getAdapter().getItemCount() == 2);
        View card = item(list, 0);
        assertEquals("用户0502", ((TextView) card.findViewById(R.id.child_name)).getText().toString());
        // The 12345 balance is shown as 123, with the fraction dropped.
        assertEquals("123学豆", ((TextView) card.findViewById(R.id.iv_total_money)).getText().toString());
        // The recharge and auto-recharge buttons each start their own screen; started() consumes
        // each intent in turn.
        card.findViewById(R.id.btn_recharge_now).performClick();
        assertEquals(RechargeFamilyCardActivity.class.getName(), started(cards));
        card.findViewById(R.id.open_auto_monet).performClick();
        assertEquals(AutoRechargeMoneyActivity.class.getName(), started(cards));

        // only the child without a card is offered for opening one
        item(list, 1).findViewById(R.id.tv_add_child).performClick();
        Dialog choose = ShadowDialog.getLatestDialog();
        RecyclerView children = choose.findViewById(R.id.recycler_view);
        // The chooser lists one child, because only the second child has no card yet.
        assertEquals(1, children.getAdapter().getItemCount());
        item(children, 0).findViewById(R.id.child_pic).performClick();
        Intent opening = shadowOf(cards).getNextStartedActivity();
        assertEquals(OpenFamilyCardActivity.class.getName(), opening.getComponent().getClassName());
        assertEquals("11100000503", ((BindingChild) opening.getSerializableExtra("childInfo")).getChildname());
        // Choosing a child also closes the chooser.
        assertFalse(choose.isShowing());
    }

    @Test
    public void openingACardReportsPaymentOnlyWhenWeChatSaysPaid() {
        BindingChild child = parentWithTwoChildren("11100000504", "11100000505", "11100000506")[1];
        OpenFamilyCardActivity screen = open(OpenFamilyCardActivity.class, "childInfo", child);
        assertEquals("用户0506", text(screen, R.id.child_name));
        // Phone-state permission is granted before any pay dialog can be asked for.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_PHONE_STATE");
        // no amount yet: refused with a hint, no pay dialog
        Dialog before = ShadowDialog.getLatestDialog();
        screen.findViewById(R.id.open_family_card).performClick();
        assertEquals("请输入正确的金额", ShadowToast.getTextOfLatestToast());
        assertEquals(before, ShadowDialog.getLatestDialog());
        ((EditText) screen.findViewById(R.id.tv_recharge_family)).setText("30");

        // WeChat Pay: the order is asked for; no WeChat here, so nothing is paid
        screen.findViewById(R.id.open_family_card).performClick();
        // The pay dialog repeats the entered amount.
        Dialog pay = ShadowDialog.getLatestDialog();
        assertEquals("30", ((TextView) pay.findViewById(R.id.tv_question_money)).getText().toString());
        // This pay attempt is expected to leave the screen as it was.
        pay.findViewById(R.id.btn_pay_question_money).performClick();
        // Alipay, chosen in the pay-type dialog
        screen.findViewById(R.id.open_family_card).performClick();
        Dialog alipay = ShadowDialog.getLatestDialog();
        // The pay-type row opens a second dialog; the choice made there is written back into the
        // first.
        alipay.findViewById(R.id.rl_pay_type_to_choose).performClick();
        Dialog types = ShadowDialog.getLatestDialog();
        types.findViewById(R.id.rl_pay_type_alipay).performClick();
        types.findViewById(R.id.btn_choose_pay_type).performClick();
        assertEquals("支付宝支付", ((TextView) alipay.findViewById(R.id.tv_pay_type_name)).getText().toString());
        alipay.findViewById(R.id.btn_pay_question_money).performClick();
        // After two idle seconds nothing is paid: the form is still shown and the result view is
        // hidden.
        MainLooperWait.idleFor(2000);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_open_view).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.ll_open_result_view).getVisibility());

        // WeChat's answer: a cancel shows nothing paid, only a success shows the opened card
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class).get();
        PayResp cancelled = new PayResp();
        cancelled.errCode = PayResp.ErrCode.ERR_USER_CANCEL;
        entry.onResp(cancelled);
        // A cancel leaves the result view hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.ll_open_result_view).getVisibility());
        // A fresh PayResp leaves errCode at its default 0, which the screen takes as paid.
        entry.onResp(new PayResp());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_open_result_view).getVisibility());
        // The result view shows the 30 entered earlier.
        assertEquals("30学豆", text(screen, R.id.iv_open_money));

        screen.findViewById(R.id.open_auto_money).performClick();
        Intent auto = shadowOf(screen).getNextStartedActivity();
        assertEquals(AutoRechargeMoneyActivity.class.getName(), auto.getComponent().getClassName());
        // The auto-recharge screen is opened for the same child.
        assertEquals("11100000506", ((BindingChild) auto.getSerializableExtra("childInfo")).getChildname());
    }

    @Test
    public void aTopUpShowsTheCardBalanceAndPaysNothingHere() {
        parentWithTwoChildren("11100000507", "11100000508", "11100000509");
        FamilyAccount account = new FamilyAccount();
        account.setUsername("11100000508");
        RechargeFamilyCardActivity screen = open(RechargeFamilyCardActivity.class, "familyAccount", account);
        // The card balance, 12345, is shown as 123.
        MainLooperWait.until("the card balance", () -> text(screen, R.id.tv_kamount_money).equals("123学豆"));
        screen.findViewById(R.id.rb_recharge_thirty).performClick();
        screen.findViewById(R.id.rl_weixin_pay_type).performClick();
        // Tapping the WeChat row marks its check button as selected.
        assertTrue(screen.findViewById(R.id.btn_checked_weixinpay).isSelected());
        screen.findViewById(R.id.btn_recharge_in).performClick();
        screen.findViewById(R.id.rl_alipay_type).performClick();
        screen.findViewById(R.id.btn_recharge_in).performClick();
        MainLooperWait.idleFor(2000);
        // Neither order was paid, so the screen stays open.
        assertFalse(screen.isFinishing());
        // both orders (WeChat, Alipay) are for the sum the tapped button says
        MainLooperWait.until("both orders", () -> Backend.get().payOrders("11100000508").size() == 2);
        // Each recorded order, in cents, must match the button text; for example, 3000 cents gives
        // "30元".
        for (long cents : Backend.get().payOrders("11100000508"))
            assertEquals(text(screen, R.id.rb_recharge_thirty), cents / 100 + "元");
        // The card balance is still 12345, because nothing was paid.
        assertEquals(12345, RetrofitHelper.create(ChildServiceApi.class).getChildAccountInfo("11100000508").blockingFirst().getResult().getParentCardAmount());
    }

    /**
     * Clicks the row, sets the first NumberPicker in the dialog that opens to the given value,
     * then clicks the button with the confirm text.
     */
    private static void pick(Activity screen, int row, int index) {
        screen.findViewById(row).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        NumberPicker wheel = find(picker.getWindow().getDecorView(), NumberPicker.class, null);
        wheel.setValue(index);
        find(picker.getWindow().getDecorView(), TextView.class, "确定").performClick();
    }

    @Test
    public void automaticTopUpAsksWeChatToSignTheChosenAmounts() {
        BindingChild child = parentWithTwoChildren("11100000510", "11100000511", "11100000512")[0];
        AutoRechargeMoneyActivity screen = open(AutoRechargeMoneyActivity.class, "childInfo", child);
        pick(screen, R.id.ll_lost_money, 1);
        pick(screen, R.id.ll_lost_coin, 2);
        // In this picker setup, value 1 for the balance threshold shows 20, and value 2 for the
        // top-up amount shows 50.
        assertEquals("20", text(screen, R.id.tv_over_money));
        assertEquals("50", text(screen, R.id.tv_recharge_coin));
        screen.findViewById(R.id.btn_open_auto_premiss).performClick();
        MainLooperWait.until("the contract", () -> Backend.get().autoTopUpContract("11100000511") != null);
        JsonObject contract = Backend.get().autoTopUpContract("11100000511");
        // The contract stores cents: 20 becomes 2000 and 50 becomes 5000.
        assertEquals(2000, contract.get("balance").getAsInt());
        assertEquals(5000, contract.get("recharge").getAsInt());
        // The contract is recorded as not signed.
        assertFalse(contract.get("signed").getAsBoolean());
    }

    @Test
    public void thePaymentDonePageShowsWhatWasPaid() {
        // rechargeType 0 stands for a top-up of 50; the family card tip is expected to be hidden.
        Intent topUp = new Intent(RuntimeEnvironment.getApplication(), PaySuccessActivity.class).putExtra("rechargeType", 0).putExtra("rechargeMoney", 50);
        PaySuccessActivity done = Robolectric.buildActivity(PaySuccessActivity.class, topUp).setup().get();
        assertEquals("50学豆", text(done, R.id.iv_recharge_money));
        assertEquals("充值成功", text(done, R.id.success_type));
        assertEquals(View.GONE, done.findViewById(R.id.ll_family_card_tip).getVisibility());
        // A copy of the same Intent with rechargeType 1 stands for an opened card of 30, which
        // shows the family card labels and tip.
        PaySuccessActivity opened = Robolectric.buildActivity(PaySuccessActivity.class,
                new Intent(topUp).putExtra("rechargeType", 1).putExtra("rechargeMoney", 30)).setup().get();
        assertEquals("开通成功", text(opened, R.id.success_type));
        assertEquals("亲属卡余额", text(opened, R.id.recharge_type));
        assertEquals(View.VISIBLE, opened.findViewById(R.id.ll_family_card_tip).getVisibility());
        opened.findViewById(R.id.btn_finish_page).performClick();
        // The finish button closes the page.
        assertTrue(opened.isFinishing());
    }

    /** The first view of the type in the tree (a TextView showing the text, if text is given). */
    private static <V extends View> V find(View root, Class<V> type, String text) {
        // Depth-first search that returns the first match, or null. When text is given, the match
        // is cast to TextView, so type must then be a TextView type.
        if (type.isInstance(root) && (text == null || text.contentEquals(((TextView) root).getText()))) return type.cast(root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                V v = find(((ViewGroup) root).getChildAt(i), type, text);
                if (v != null) return v;
            }
        return null;
    }
}
