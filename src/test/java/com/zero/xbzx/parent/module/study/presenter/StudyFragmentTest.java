/*
 * Checks the parent's study tab, which lists the bound children's questions from a local AoGroup
 * table filled from the backend. Each test logs a parent in, binds children and has them ask
 * through the API. It then builds ParentMainActivity and switches to the study tab with studyTab.
 * The first test checks the paged sync, that a locally inserted row is gone afterwards, and
 * switching between children. The second test opens the search screen from the tab and checks
 * matching and the screen a result opens.
 */
package com.zero.xbzx.parent.module.study.presenter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.zero.xbzx.api.chat.model.entities.AoGroup;
import com.zero.xbzx.common.db.GreenDaoManager;
import com.zero.xbzx.greendao.gen.AoGroupDao;
import com.zero.xbzx.module.chat.page.presenter.StudentChatActivity;
import com.zero.xbzx.module.common.presenter.SearchGroupActivity;
import com.zero.xbzx.parent.R;
import com.zero.xbzx.parent.module.home.presenter.ParentMainActivity;
import com.zero.xbzx.testing.ActivityStackReset;
import com.zero.xbzx.testing.Backend;
import com.zero.xbzx.testing.MainLooperWait;
import com.zero.xbzx.testing.Parents;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StudyFragmentTest {
    private ParentMainActivity home;

    @BeforeClass
    public static void backend() {
        Backend.get();
    }

    @Before
    public void freshActivityStack() {
        ActivityStackReset.forThisTest();
    }

    /**
     * Stores the built activity in home, so it must run before any test code reads home.
     */
    private RecyclerView studyTab() {
        home = Robolectric.buildActivity(ParentMainActivity.class).setup().get();
        ((BottomNavigationView) home.findViewById(R.id.navigation_bottom)).setSelectedItemId(R.id.navigation_study);
        return home.findViewById(R.id.rv_answer_list);
    }

    /**
     * Lays the list out at 1080 by 1920 first so view holders exist, then clicks the whole row at
     * the given position.
     */
    private static void click(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void eachChildsQuestionsAreSyncedPageByPageIntoTheTable() {
        Parents.logIn("11100000301");
        String a = "11100000302";
        String tokenA = Parents.bindNewChild(a);
        String tokenB = Parents.bindNewChild("11100000303");
        // Child A asks 21 questions, one more than a page holds, and child B asks one.
        for (int i = 0; i < 21; i++) Parents.childAsks(tokenA, 1, "第" + i + "题", null);
        Parents.childAsks(tokenB, 1, "物理题", null);
        AoGroupDao table = GreenDaoManager.getInstance().getDaoSession().getAoGroupDao();
        AoGroup stale = new AoGroup();
        stale.setGroupId("G-stale");
        stale.setUsername(a);
        // A row for child A that the backend never returned, inserted before the tab is opened.
        table.insert(stale);

        // 20 rows a page: pages 1 and 2, then the empty page 3 ends the sync and the table is shown
        RecyclerView list = studyTab();
        MainLooperWait.until("both pages", () -> list.getAdapter().getItemCount() == 21);
        // The 21 questions asked plus the stale row make 22 rows before the sync. A count of 21
        // for child A shows the stale row did not survive it.
        assertEquals(21, table.queryBuilder().where(AoGroupDao.Properties.username.eq(a)).count());
        assertEquals(View.GONE, home.findViewById(R.id.layout_empty).getVisibility());

        // two children: a pager to switch between them
        assertEquals(View.VISIBLE, home.findViewById(R.id.vp_bind_child).getVisibility());
        // Tapping the second child's entry reloads the list with only that child's single
        // question.
        home.findViewById(R.id.layout_child_2).performClick();
        MainLooperWait.until("the other child's question", () -> list.getAdapter().getItemCount() == 1);
        click(list, 0);
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(StudyDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The clicked row's AoGroup is passed on as groupInfo, named after the question text.
        assertEquals("物理题", ((AoGroup) detail.getSerializableExtra("groupInfo")).getGroupName());
    }

    @Test
    public void theSyncedQuestionsAreSearchedByTitle() {
        Parents.logIn("11100000304");
        String token = Parents.bindNewChild("11100000305");
        Parents.childAsks(token, 1, "余弦定理怎么证明", null);
        Parents.childAsks(token, 1, "英语作文", null);
        RecyclerView studyList = studyTab();
        MainLooperWait.until("the questions", () -> studyList.getAdapter().getItemCount() == 2);

        home.findViewById(R.id.btn_search).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(SearchGroupActivity.class.getName(), intent.getComponent().getClassName());
        SearchGroupActivity search = Robolectric.buildActivity(SearchGroupActivity.class, intent).setup().get();
        RecyclerView results = search.findViewById(R.id.rv_search_result);
        // the search reads the local table only, and matches titles anywhere in them
        ((EditText) search.findViewById(R.id.et_key_world)).setText("化学方程式配平");
        MainLooperWait.until("no match", () -> search.findViewById(R.id.layout_empty).getVisibility() == View.VISIBLE);
        ((EditText) search.findViewById(R.id.et_key_world)).setText("余弦定理");
        MainLooperWait.until("the match", () -> results.getVisibility() == View.VISIBLE && results.getAdapter().getItemCount() == 1);
        click(results, 0);
        Intent chat = shadowOf(search).getNextStartedActivity();
        // A search result opens StudentChatActivity, unlike a study-tab row, which opens
        // StudyDetailActivity.
        assertEquals(StudentChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("余弦定理怎么证明", ((AoGroup) chat.getSerializableExtra("groupInfo")).getGroupName());
    }
}
