/*
 * Fills the answerer app's local GreenDao tables through socket events, then checks that each
 * message-centre screen shows its own kind of row. A credit to the account makes a PayOrder row;
 * logging in again as approved makes SystemNotify and AoTeacherCertification rows. The test waits
 * for those rows before building SystemCenterActivity, SystemNoticeActivity, CommonActivity and
 * TeacherPurseActivity in turn. The socket is closed after each test so its events cannot reach a
 * later one.
 */
package com.zero.xbzx.module.messagecenter.presenter;

import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zero.xbzx.R;
import com.zero.xbzx.common.db.GreenDaoManager;
import com.zero.xbzx.common.util.DateUtils2;
import com.zero.xbzx.testing.Answerers;
import com.zero.xbzx.testing.Backend;
import com.zero.xbzx.testing.ChatFixture;
import com.zero.xbzx.testing.MainLooperWait;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The answerer's message centre, fed by the socket: each list shows its own kind of row. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.zero.xbzx.teacher.MainApplication.class)
public class MessageCentreTest {

    @BeforeClass
    public static void backend() {
        // Calls Backend.get() once before any test, so its setup is done before the socket
        // connects.
        Backend.get();
    }

    @After
    public void close() {
        // Runs after each test, pass or fail.
        ChatFixture.closeSocket();
    }

    @Test
    public void eachListShowsItsOwnRows() {
        String me = "11400000201";
        com.zero.xbzx.testing.Accounts.logIn(me, Answerers.ANSWERER);
        // The socket must be connected before the credit and the approval, because their rows
        // arrive as socket events.
        ChatFixture.connect();
        // a top-up (orderevent → PayOrder) and an approved certification (teachercertevent, notifyevent)
        Backend.get().credit(me, 2500);
        // The credit's event is stored as a PayOrder row; polled because it arrives
        // asynchronously.
        MainLooperWait.until("pay order stored", () -> GreenDaoManager.getInstance().getDaoSession().getPayOrderDao().count() > 0);
        // Logs the same account in as approved without dropping the current session, so the socket
        // connection stays open for the notices.
        Answerers.logInApprovedKeepingSession(me);
        // Both tables must hold a row before the screens below are built, since each screen is
        // checked against them.
        MainLooperWait.until("notice stored", () -> GreenDaoManager.getInstance().getDaoSession().getSystemNotifyDao().count() > 0
                && GreenDaoManager.getInstance().getDaoSession().getAoTeacherCertificationDao().count() > 0);

        // system centre: the wallet row counts the new PayOrder; the refund row (AoStudentAppeal) has none
        SystemCenterActivity centre = Robolectric.buildActivity(SystemCenterActivity.class).setup().get();
        // The purse counter should read 1 for the single PayOrder stored above.
        MainLooperWait.until("purse row", () -> "1".equals(((TextView) centre.findViewById(R.id.tv_new_msg_number_purse)).getText().toString()));
        // The refund row passes when its counter is hidden or shows 0.
        assertFalse(centre.findViewById(R.id.tv_new_msg_number_refund).getVisibility() == View.VISIBLE
                && !"0".equals(((TextView) centre.findViewById(R.id.tv_new_msg_number_refund)).getText().toString()));

        // official notices: the SystemNotify rows
        SystemNoticeActivity notices = Robolectric.buildActivity(SystemNoticeActivity.class).setup().get();
        MainLooperWait.until("notice row", () -> ((RecyclerView) notices.findViewById(R.id.rv_notice_list)).getAdapter().getItemCount() > 0);

        // certification notices: the AoTeacherCertification row
        CommonActivity cert = Robolectric.buildActivity(CommonActivity.class, new Intent().putExtra("key_is_real_name", true)).setup().get();
        // The expected time is formatted with the same DateUtils2.formatTime as the screen's text,
        // from the first stored certification row.
        String when = DateUtils2.formatTime(GreenDaoManager.getInstance().getDaoSession().getAoTeacherCertificationDao().loadAll().get(0).getUpdateTime());
        MainLooperWait.until("certification row", () -> when.equals(((TextView) cert.findViewById(R.id.tv_authority_time)).getText().toString()));

        // wallet notices: the server's PayOrder list
        TeacherPurseActivity purse = Robolectric.buildActivity(TeacherPurseActivity.class).setup().get();
        // Exactly one row, matching the single credit made above.
        MainLooperWait.until("purse rows", () -> ((RecyclerView) purse.findViewById(R.id.rv_purse_list)).getAdapter().getItemCount() == 1);
    }
}
