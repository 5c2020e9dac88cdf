/*
 * Builds a fully answered question through the app's API before opening StudyDetailActivity as the
 * parent sees it. A parent binds a child, and an answerer signs up, is certified and reviewed, and
 * sets an avatar. The child then asks with a picture, and the answerer's quote is accepted. The
 * group fetched for the child is passed as the groupInfo extra. The test waits for the two
 * messages and the answerer's avatar, taps the picture, and opens the top-right menu twice for its
 * report and help rows.
 */
package com.zero.xbzx.parent.module.study.presenter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.PopupWindow;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zero.xbzx.api.chat.model.entities.AoGroup;
import com.zero.xbzx.api.child.ChildServiceApi;
import com.zero.xbzx.common.okhttp.RetrofitHelper;
import com.zero.xbzx.module.common.presenter.ImagePreviewActivity;
import com.zero.xbzx.module.usercenter.avatar.AvatarProvider;
import com.zero.xbzx.module.usercenter.h5.WebViewActivity;
import com.zero.xbzx.parent.R;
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
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class StudyDetailActivityTest {

    @BeforeClass
    public static void backend() {
        Backend.get();
    }

    @Before
    public void freshActivityStack() {
        ActivityStackReset.forThisTest();
    }

    @Test
    public void aChildsQuestionIsShownReadOnlyWithItsAnswerersAvatar() {
        String child = "11100000602", teacher = "11100000603", picture = "http://127.0.0.1/q602.png";
        Parents.logIn("11100000601");
        String childToken = Parents.bindNewChild(child);
        String teacherToken = StandInCalls.signUp(teacher, Answerers.ANSWERER);
        // The answerer is certified, and the Backend review marks them approved before any quote
        // is made.
        StandInCalls.call(teacherToken, "POST", "rate/certification", JsonParser.parseString("{\"realname\":\"李老师\",\"idNumber\":\"11010119900307803X\"}"));
        Backend.get().review(teacher, true);
        StandInCalls.call(teacherToken, "PUT", "admin/user/editInfo", JsonParser.parseString("{\"avatar\":\"http://127.0.0.1/t603.png\"}"));
        String groupId = Parents.childAsks(childToken, 0, "这道题怎么做", picture).get("groupId").getAsString();
        // The answerId returned with the quote is what the child accepts, at the same amount of
        // 500.
        JsonObject quote = StandInCalls.call(teacherToken, "POST", "xueba/answer/quotation?groupId=" + groupId + "&money=500", null).getAsJsonObject();
        Answerers.acceptQuote(childToken, child, quote.get("answerId").getAsString(), 500);
        // Reads page 1 of the child's study groups through the app's own API and takes its first
        // entry as the group to show.
        AoGroup group = RetrofitHelper.create(ChildServiceApi.class).getStudyGroupList(child, 1).blockingFirst().getResult().get(0);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StudyDetailActivity.class).putExtra("groupInfo", group);
        StudyDetailActivity detail = Robolectric.buildActivity(StudyDetailActivity.class, intent).setup().get();
        RecyclerView messages = detail.findViewById(R.id.rv_chat);
        // Two messages are expected. Position 1 holds the picture view tapped below.
        MainLooperWait.until("the messages", () -> messages.getAdapter().getItemCount() == 2);
        MainLooperWait.until("the answerer's avatar", () -> "http://127.0.0.1/t603.png".equals(AvatarProvider.getInstance().getLocalAvatar(teacher)));

        // Without a measure and layout pass the RecyclerView binds no view holders, and
        // findViewHolderForAdapterPosition returns null. 1080 by 1920 leaves room for both rows.
        messages.measure(0, 0);
        messages.layout(0, 0, 1080, 1920);
        messages.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.jmui_picture_iv).performClick();
        Intent preview = shadowOf(detail).getNextStartedActivity();
        assertEquals(ImagePreviewActivity.class.getName(), preview.getComponent().getClassName());
        // The preview gets a list holding only the question's picture URL.
        assertEquals(new ArrayList<>(Collections.singletonList(picture)), preview.getStringArrayListExtra("image_urls"));

        detail.findViewById(R.id.iv_right).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.tv_report).performClick();
        Intent complaint = shadowOf(detail).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), complaint.getComponent().getClassName());
        assertEquals("complaint", complaint.getStringExtra("intent_key_for_web_view"));
        // The menu is opened again and the latest popup is fetched afresh, instead of reusing the
        // one whose report row was already tapped.
        detail.findViewById(R.id.iv_right).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_help).performClick();
        assertEquals("helpAndFeedback", shadowOf(detail).getNextStartedActivity().getStringExtra("intent_key_for_web_view"));
    }
}
