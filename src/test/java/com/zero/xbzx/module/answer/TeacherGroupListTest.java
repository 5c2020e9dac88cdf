/*
 * Drives the answering app's answer tab against the test backend. An approved answerer gets one
 * question taken, is switched to working through a direct call, and connects the chat socket
 * before MainActivity opens, so the second question can arrive as a push while the list is on
 * screen. Every check waits on the main looper because rows come from network and socket
 * callbacks. The backend is fetched once per class and the socket is closed after each test.
 */
package com.zero.xbzx.module.answer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;

import com.zero.xbzx.R;
import com.zero.xbzx.api.chat.model.entities.AoGroup;
import com.zero.xbzx.module.chat.page.presenter.TeacherChatActivity;
import com.zero.xbzx.module.home.presenter.MainActivity;
import com.zero.xbzx.module.login.prefs.LoginPrefs;
import com.zero.xbzx.testing.Answerers;
import com.zero.xbzx.testing.Backend;
import com.zero.xbzx.testing.ChatFixture;
import com.zero.xbzx.testing.MainLooperWait;
import com.zero.xbzx.testing.StandInCalls;
import com.zero.xbzx.testing.ViewText;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The answering app's answer list (MainActivity's second tab): answers taken before it opens and an invitation pushed
 * while it is up are listed; a row opens its chat, and once solved can be deleted.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.zero.xbzx.teacher.MainApplication.class)
public class TeacherGroupListTest {

    @BeforeClass
    public static void backend() {
        Backend.get();
    }

    @After
    public void close() {
        ChatFixture.closeSocket();
    }

    /**
     * Climbs from the view holding the text to the item view whose parent is the RecyclerView, so
     * clicks hit the row itself and not a child TextView; the text must lie inside a row, or the
     * climb leaves the list and fails.
     */
    private static View row(View root, String text) {
        View v = ViewText.find(root, text);
        while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        return v;
    }

    @Test
    public void listOpenAndDelete() {
        Answerers.logInApproved("11400000901");
        // The returned ids describe the taken question; the second one is the group id the opened
        // chat must carry.
        String[] q = Answerers.taken(LoginPrefs.getAccessToken(), "11400000902", "排列组合怎么数");
        // Status 1 is the working state TeacherHomeTest reads back from today's statistics; it is
        // set here before the screen opens.
        StandInCalls.call(LoginPrefs.getAccessToken(), "POST", "xueba/teacher/home/takeRest?status=1", null);
        ChatFixture.connect();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.navigation_discovery).performClick();
        View list = home.findViewById(R.id.rv_answer_list);
        MainLooperWait.until("taken row", () -> ViewText.contains(list, "排列组合怎么数"));
        // Asked only after the taken row shows, so the next wait proves the invitation reached a
        // list that was already up.
        Answerers.ask("11400000903", "这道概率题怎么算", 0);
        MainLooperWait.until("invitation row", () -> ViewText.contains(list, "这道概率题怎么算"));

        row(list, "排列组合怎么数").performClick();
        Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TeacherChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(q[1], ((AoGroup) chat.getSerializableExtra("groupInfo")).getGroupId());

        Answerers.solve(q);
        // Deletion is offered only once the solved state has reached the list, so the long press
        // is retried until a popup exists; && skips the popup check when the long press was not
        // handled.
        MainLooperWait.until("solved", () -> row(list, "排列组合怎么数").performLongClick()
                && shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        pop.getContentView().performClick();
        MainLooperWait.until("row gone", () -> !ViewText.contains(list, "排列组合怎么数"));
        // An empty first page from the backend shows the delete reached the server, not only the
        // adapter.
        assertEquals(0, StandInCalls.call(LoginPrefs.getAccessToken(), "GET", "xueba/answer/items?page=1", null).getAsJsonArray().size());
    }
}
