/*
 * Robolectric tests of the parent home screen's children page. For each bound child, a gallery
 * cell shows the study record, teacher comments and family card, and the remark can be edited. The
 * setup goes through Parents, Answerers and StandInCalls to create bound children, a solved and
 * rated question, and a card balance on the backend. The test then builds ParentMainActivity,
 * waits for the loaded data and checks the texts and the screens started by the action button.
 */
package com.zero.xbzx.parent.module.bindchild.presenter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.zero.xbzx.api.familycard.model.FamilyAccount;
import com.zero.xbzx.api.home.BindingChild;
import com.zero.xbzx.parent.R;
import com.zero.xbzx.parent.module.bindchild.BindChildCache;
import com.zero.xbzx.parent.module.familycard.presenter.OpenFamilyCardActivity;
import com.zero.xbzx.parent.module.familycard.presenter.RechargeFamilyCardActivity;
import com.zero.xbzx.parent.module.home.presenter.ParentMainActivity;
import com.zero.xbzx.testing.ActivityStackReset;
import com.zero.xbzx.testing.Answerers;
import com.zero.xbzx.testing.Backend;
import com.zero.xbzx.testing.MainLooperWait;
import com.zero.xbzx.testing.Parents;
import com.zero.xbzx.testing.StandInCalls;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChildrenFragmentTest {
    /**
     * Assigned in each test before text() is used; text() reads from this activity.
     */
    private ParentMainActivity home;

    @BeforeClass
    public static void backend() {
        Backend.get();
    }

    @Before
    public void freshActivityStack() {
        ActivityStackReset.forThisTest();
    }

    private String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    @Test
    public void eachChildShowsItsStudyAndFamilyCard() {
        Parents.logIn("11100000201");
        Parents.bindNewChild("11100000202");
        // a question the first child had solved today, rated 5 stars and tagged by its answerer
        String groupId = Answerers.solvedByAnother("11100000206", "11100000202", "一道题");
        // The answerer rates the session with 5 stars and one feature tag, which should appear as
        // a score of 5 and a tag count of 1.
        StandInCalls.call(StandInCalls.signUp("11100000206", Answerers.ANSWERER), "POST", "xueba/evaluate/tcomment",
                JsonParser.parseString("{\"groupId\":\"" + groupId + "\",\"star\":5,\"features\":\"认真\"}"));
        Parents.bindNewChild("11100000203");
        // The first child's family card is given 12345, shown below as 123 because the fraction is
        // dropped.
        Backend.get().credit("kin:11100000202", 12345);
        home = Robolectric.buildActivity(ParentMainActivity.class).setup().get();

        // One gallery entry per bound child, so two.
        assertEquals(2, ((Gallery) home.findViewById(R.id.gallery)).getCount());
        // The first child has a card, so the action offers a top-up.
        MainLooperWait.until("the first child's card", () -> text(R.id.btn_action).equals("充值余额"));
        MainLooperWait.until("its study record", () -> text(R.id.tv_resolve).equals("1"));
        assertEquals("1", text(R.id.tv_today_resolve));
        assertEquals("1", text(R.id.tv_persist_day));
        assertEquals("5", text(R.id.tv_today_score));
        assertEquals("认真 1", text(R.id.btn_common_1));
        assertEquals("1位老师的评价", text(R.id.tv_comment_count));
        assertEquals("123学豆", text(R.id.iv_total_money));
        home.findViewById(R.id.btn_action).performClick();
        Intent recharge = shadowOf(home).getNextStartedActivity();
        assertEquals(RechargeFamilyCardActivity.class.getName(), recharge.getComponent().getClassName());
        // The recharge screen gets the raw stored amount, 12345, not the shown 123.
        assertEquals(12345, ((FamilyAccount) recharge.getSerializableExtra("familyAccount")).getKamount());

        ((Gallery) home.findViewById(R.id.gallery)).setSelection(1);
        // The second child has no card, so the action offers to open one.
        MainLooperWait.until("the second child's card", () -> text(R.id.btn_action).equals("立即开通"));
        MainLooperWait.until("its study record", () -> text(R.id.tv_resolve).equals("0"));
        // With no ratings, the comment block is hidden and the tips are shown.
        assertEquals(View.GONE, home.findViewById(R.id.home_comment).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.tv_tips).getVisibility());
        home.findViewById(R.id.btn_action).performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(OpenFamilyCardActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("11100000203", ((BindingChild) open.getSerializableExtra("childInfo")).getChildname());
    }

    @Test
    public void aRemarkOfAtMostTenCharactersIsSaved() {
        Parents.logIn("11100000204");
        Parents.bindNewChild("11100000205");
        home = Robolectric.buildActivity(ParentMainActivity.class).setup().get();
        // A child with no remark shows the placeholder text.
        assertEquals("设置备注", text(R.id.child_remark));

        home.findViewById(R.id.child_remark).performClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.bottom_layout_edit).getVisibility());
        EditText input = home.findViewById(R.id.edit_input_content);
        input.setText("小明");
        // The counter shows the remaining room out of ten: two characters typed leave 8.
        assertEquals("(剩余8字)", text(R.id.tv_text_count));
        // A twelve-character input is cut to its first ten characters.
        input.setText("一二三四五六七八九十十一");
        assertEquals("一二三四五六七八九十", input.getText().toString());
        home.findViewById(R.id.tv_text_ok).performClick();
        // Confirming closes the edit bar at once, before the save finishes.
        assertEquals(View.GONE, home.findViewById(R.id.bottom_layout_edit).getVisibility());
        MainLooperWait.until("the saved remark", () -> text(R.id.child_remark).equals("一二三四五六七八九十"));
        // The saved remark is stored in BindChildCache as well as shown.
        assertEquals("一二三四五六七八九十", BindChildCache.getBindChildren().get(0).getRemark());
    }
}
