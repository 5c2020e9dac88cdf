package com.zero.xbzx.module.answer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;

import com.zero.xbzx.R;
import com.zero.xbzx.api.chat.model.entities.AoGroup;
import com.zero.xbzx.module.answer.presenter.TeacherGroupListFragment;
import com.zero.xbzx.module.chat.listener.SyncStateStore;
import com.zero.xbzx.module.chat.page.presenter.TeacherChatActivity;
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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The answer list: a question the answerer took arrives by groupevent, opens its chat, and once solved can be deleted. */
@RunWith(RobolectricTestRunner.class)
public class TeacherGroupListTest {

    @BeforeClass
    public static void backend() {
        Backend.get();
    }

    @After
    public void close() {
        ChatFixture.closeSocket();
    }

    private static View row(View root, String text) {
        View v = ViewText.find(root, text);
        while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        return v;
    }

    @Test
    public void listOpenAndDelete() {
        Answerers.logInApproved("11400000901");
        ChatFixture.connect();
        FragmentActivity a = TeacherHomeTest.host(new TeacherGroupListFragment());
        // the pull-to-refresh sync runs first (the parent config syncs the asker's list: empty here)
        MainLooperWait.idleFor(1000);
        MainLooperWait.until("first sync", () -> SyncStateStore.getInstance().isSynced(LoginPrefs.getUserName()));
        String[] q = Answerers.taken(LoginPrefs.getAccessToken(), "11400000902", "排列组合怎么数");
        View list = a.findViewById(R.id.rv_answer_list);
        MainLooperWait.until("row", () -> ViewText.contains(list, "排列组合怎么数"));

        row(list, "排列组合怎么数").performClick();
        Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TeacherChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(q[1], ((AoGroup) chat.getSerializableExtra("groupInfo")).getGroupId());

        Answerers.solve(q);
        MainLooperWait.until("solved", () -> row(list, "排列组合怎么数").performLongClick()
                && shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        pop.getContentView().performClick();
        MainLooperWait.until("row gone", () -> !ViewText.contains(list, "排列组合怎么数"));
        assertEquals(0, StandInCalls.call(LoginPrefs.getAccessToken(), "GET", "xueba/answer/items?page=1", null).getAsJsonArray().size());
    }
}
