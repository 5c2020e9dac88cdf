/*
 * Checks the answerer wallet in MyPurseActivity: after a credit it waits for the balance text,
 * then clicks each entry and checks which screen or web page that entry starts. It ends by
 * building TradeDetailActivity and waiting for the one trade row the credit produced.
 */
package com.zero.xbzx.module.money.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.zero.xbzx.R;
import com.zero.xbzx.testing.Accounts;
import com.zero.xbzx.testing.Answerers;
import com.zero.xbzx.testing.Backend;
import com.zero.xbzx.testing.MainLooperWait;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The answerer's wallet: balance, then its ways out (the withdrawal screen, WithdrawActivity, is not in the app). */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.zero.xbzx.teacher.MainApplication.class)
public class AnswererPurseTest {

    @BeforeClass
    public static void backend() {
        // Calls Backend.get() once before any test, so its setup is done before the first activity
        // is built.
        Backend.get();
    }

    /**
     * Clicks the view and returns the class of the activity that click started;
     * getNextStartedActivity removes the intent it returns, so each call sees only starts made
     * after the previous one.
     */
    private static String next(MyPurseActivity a, int id) {
        a.findViewById(id).performClick();
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void balanceAndItsScreens() {
        String me = "11400000501";
        Accounts.logIn(me, Answerers.ANSWERER);
        // Amounts are in hundredths: 2550 is expected to show as 25.50.
        Backend.get().credit(me, 2550);
        MyPurseActivity a = Robolectric.buildActivity(MyPurseActivity.class).setup().get();
        MainLooperWait.until("balance", () -> "25.50".equals(((TextView) a.findViewById(R.id.tv_result_money)).getText().toString()));
        assertEquals(TradeDetailActivity.class.getName(), next(a, R.id.tv_auxiliary_tool));
        a.findViewById(R.id.btn_charge_in).performClick();
        // This button starts no activity, so no intent is queued.
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals(ChangePayPasswordHomeActivity.class.getName(), next(a, R.id.tv_set_pay_password));
        a.findViewById(R.id.tv_common_questions).performClick();
        // Only the web-page key is checked, not the activity class.
        assertEquals("helpAndFeedback", shadowOf(a).getNextStartedActivity().getStringExtra("intent_key_for_web_view"));

        TradeDetailActivity t = Robolectric.buildActivity(TradeDetailActivity.class).setup().get();
        // The adapter can still be null before data arrives, so it is checked before its count.
        MainLooperWait.until("trade row", () -> ((RecyclerView) t.findViewById(R.id.rv_bill_record_list)).getAdapter() != null
                && ((RecyclerView) t.findViewById(R.id.rv_bill_record_list)).getAdapter().getItemCount() == 1);
    }
}
