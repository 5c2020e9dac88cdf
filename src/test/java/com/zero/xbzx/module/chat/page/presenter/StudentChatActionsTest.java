/*
 * Drives a taken question to its rating from the asker's side. The answerer's token submits the
 * answer over HTTP, and the test waits until the app's own group cache shows status 4. It then
 * opens StudentChatActivity with that cached group, taps the fourth function-grid entry and rates
 * the answerer five stars in TeacherEvaluationDialog. The last check reads the star count back
 * from the backend with the answerer's token, so it proves the rating reached the server and not
 * only the UI.
 */
package com.zero.xbzx.module.chat.page.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.GridView;
import android.widget.RatingBar;

import com.zero.xbzx.R;
import com.zero.xbzx.api.chat.model.entities.AoGroup;
import com.zero.xbzx.module.chat.listener.ChatMessageManager;
import com.zero.xbzx.module.chat.page.dialog.TeacherEvaluationDialog;
import com.zero.xbzx.testing.Backend;
import com.zero.xbzx.testing.ChatFixture;
import com.zero.xbzx.testing.MainLooperWait;
import com.zero.xbzx.testing.StandInCalls;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The asker's actions on a question from StudentChatActivity's function grid. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.zero.xbzx.student.MainApplication.class)
public class StudentChatActionsTest {
    /**
     * Set by the test, and handed to ChatFixture.close by close() after it.
     */
    private ChatFixture.Taken taken;

    @BeforeClass
    public static void backend() {
        // Called only for its effect before any test runs; the returned instance is not kept.
        Backend.get();
    }

    @After
    public void close() {
        ChatFixture.close(taken);
    }

    @Test
    public void solvedFromTheChatScreenThenTheAnswererIsRated() throws Exception {
        taken = ChatFixture.takenQuestion("11200000103", "11200000104");
        AoGroup g = taken.group;
        // Takes the first answer on page 1 of the answerer's list, on the assumption that the
        // question just taken is listed first.
        String answerId = StandInCalls.call(taken.answererToken, "GET", "xueba/answer/items?page=1", null).getAsJsonArray().get(0).getAsJsonObject().get("answerId").getAsString();
        StandInCalls.call(taken.answererToken, "POST", "xueba/answer/submit?answerId=" + answerId, null);
        // The wait is on the app's group cache and not on the server, because the intent below
        // carries the cached group object.
        MainLooperWait.until("answer submitted", () -> ChatMessageManager.getInstance().getGroupCache().getGroup(g.getGroupId()).getStatus() == 4);

        Intent i = new Intent().putExtra("groupInfo", ChatMessageManager.getInstance().getGroupCache().getGroup(g.getGroupId()));
        StudentChatActivity chat = Robolectric.buildActivity(StudentChatActivity.class, i).setup().get();
        GridView grid = chat.findViewById(R.id.gv_apps);
        // The grid fills only after the group info arrives, so five entries is the ready signal,
        // and the index 3 used below depends on that order.
        MainLooperWait.until("group info", () -> grid.getAdapter().getCount() == 5);
        grid.getAdapter().getView(3, null, grid).performClick();   // 学会了
        MainLooperWait.until("evaluation dialog", () -> ShadowDialog.getLatestDialog() instanceof TeacherEvaluationDialog);
        Dialog rate = ShadowDialog.getLatestDialog();
        // The 300 ms idle lets the dialog settle before submit is checked as disabled. Of the two
        // setRating calls that follow, at least one changes the bar whatever value it starts at,
        // and the bar ends at 5.
        MainLooperWait.idleFor(300);
        // submit waits until the rating is changed or a tag is picked
        assertFalse(rate.findViewById(R.id.btn_ok).isClickable());
        ((RatingBar) rate.findViewById(R.id.rb_level_teacher)).setRating(4);
        ((RatingBar) rate.findViewById(R.id.rb_level_teacher)).setRating(5);
        assertTrue(rate.findViewById(R.id.btn_ok).isClickable());
        rate.findViewById(R.id.btn_ok).performClick();
        MainLooperWait.until("rated", () -> "评价成功！".equals(ShadowToast.getTextOfLatestToast()));
        // The star count is read with the answerer's token, so it is the rating the answerer
        // received.
        assertEquals(5, StandInCalls.call(taken.answererToken, "GET", "xueba/evaluate/tinfo?groupId=" + g.getGroupId(), null).getAsJsonObject().get("star").getAsInt());
    }

}
