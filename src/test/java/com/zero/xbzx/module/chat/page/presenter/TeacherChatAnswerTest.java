package com.zero.xbzx.module.chat.page.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.GridView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zero.xbzx.R;
import com.zero.xbzx.api.chat.model.entities.AoGroup;
import com.zero.xbzx.common.eventbus.EventBus;
import com.zero.xbzx.common.okhttp.GsonCreator;
import com.zero.xbzx.module.chat.handler.RefreshProgressHandler;
import com.zero.xbzx.module.chat.page.dialog.StudentEvaluationDialog;
import com.zero.xbzx.module.chat.page.dialog.StudentEvaluationDialog2;
import com.zero.xbzx.testing.ViewText;
import com.zero.xbzx.ui.chatview.keyboard.adapter.AppsAdapter;
import android.widget.RatingBar;
import com.zero.xbzx.module.chat.page.dialog.QuotationSelectDialog;
import com.zero.xbzx.module.login.prefs.LoginPrefs;
import com.zero.xbzx.testing.Answerers;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** Its own class, so its own JVM: run after the quote test in one process, the history load did not always come. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.zero.xbzx.teacher.MainApplication.class)
public class TeacherChatAnswerTest {

    @BeforeClass
    public static void backend() {
        Backend.get();
    }

    @After
    public void close() {
        ChatFixture.closeSocket();
    }

    private static AoGroup answerRecord(String answerId) {
        return GsonCreator.getGson().fromJson(StandInCalls.call(LoginPrefs.getAccessToken(), "GET", "xueba/answer/info?answerId=" + answerId, null), AoGroup.class);
    }

    /** The asker takes the quote: the answerer's chat loads the group and its history, its panel offers 提交答案; submitting needs a video first; the asker confirms; the answerer rates the asker (bad tags below 5 stars, each tag once when reopened) and reads the rating. */
    @Test
    public void answerATakenQuestionAndRateTheAsker() throws Exception {
        Answerers.logInApproved("11400000111");
        String[] q = Answerers.taken(LoginPrefs.getAccessToken(), "11400000112", "这道几何题怎么证明");
        ActivityController<TeacherChatActivity> chat = Robolectric.buildActivity(TeacherChatActivity.class, new Intent().putExtra("groupInfo", answerRecord(q[2]))).setup();
        TeacherChatActivity a = chat.get();
        MainLooperWait.until("history", () -> ViewText.contains(a.getWindow().getDecorView(), "这道几何题怎么证明"));
        AppsAdapter panel = (AppsAdapter) ((GridView) a.findViewById(R.id.gv_apps)).getAdapter();
        assertEquals("提交答案", panel.getItem(panel.getCount() - 1).getFuncName());
        ReflectionHelpers.<AppsAdapter.OnFunctionItemClickListener>getField(a, "functionItemListener").onFunctionItemClick(3);
        MainLooperWait.until("video first", () -> ShadowDialog.getLatestDialog() != null && ViewText.contains(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "知道了"));

        // the camera screen hands back a recorded video (result 101); once it is sent in the group the answer is submitted
        ChatFixture.connect();
        File video = File.createTempFile("answer", ".mp4");
        Files.write(video.toPath(), new byte[]{1, 2, 3});
        ShadowMediaMetadataRetriever.addFrame(video.getPath(), 1, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        a.onActivityResult(1002, 101, new Intent().putExtra("video_path", video.getPath()));
        MainLooperWait.until("the asker has the video", () -> StandInCalls.call(q[0], "GET", "xueba/message/groupId?groupId=" + q[1] + "&page=1", null)
                .toString().contains("\"type\":4"));
        ReflectionHelpers.<AppsAdapter.OnFunctionItemClickListener>getField(a, "functionItemListener").onFunctionItemClick(3);
        MainLooperWait.until("submitted", () -> "提交答案成功！".equals(ShadowToast.getTextOfLatestToast()));

        Answerers.solve(q);
        // rated by the asker, the answerer's solved card shows the accepted quote (5学豆) as its income, not the sum asked with
        StandInCalls.call(q[0], "POST", "xueba/evaluate/scomment", JsonParser.parseString("{\"groupId\":\"" + q[1] + "\",\"star\":5}"));
        MainLooperWait.until("the income", () -> ViewText.contains(a.getWindow().getDecorView(), "本次收入5学豆"));
        StudentEvaluationDialog rate = new StudentEvaluationDialog(a, answerRecord(q[2]));
        rate.show();
        ViewGroup labels = rate.findViewById(R.id.layout_evaluation_label);
        MainLooperWait.until("tags", () -> labels.getChildCount() > 0);
        // below 5 stars the stand-in's bad tags show; closed and reopened, each tag shows once
        JsonObject tags = StandInCalls.call(LoginPrefs.getAccessToken(), "GET", "xueba/feature/all", null).getAsJsonObject();
        String good = tags.getAsJsonArray("goodPraise").get(0).getAsJsonObject().get("praise").getAsString();
        ((RatingBar) rate.findViewById(R.id.rb_level_student)).setRating(3);
        assertEquals(tags.getAsJsonArray("badPraise").size(), labels.getChildCount());
        assertTrue(ViewText.contains(labels, tags.getAsJsonArray("badPraise").get(0).getAsJsonObject().get("praise").getAsString()));
        rate.dismiss();
        rate.show();
        MainLooperWait.until("tags again", () -> ViewText.contains(labels, good));
        assertEquals(tags.getAsJsonArray("goodPraise").size(), labels.getChildCount());
        ((RatingBar) rate.findViewById(R.id.rb_level_student)).setRating(5);
        rate.findViewById(R.id.btn_ok).performClick();
        MainLooperWait.until("rated", () -> "评价学生成功".equals(ShadowToast.getTextOfLatestToast()));
        StudentEvaluationDialog2 result = new StudentEvaluationDialog2(a, q[1]);
        result.show();
        MainLooperWait.until("rating shown", () -> ((RatingBar) result.findViewById(R.id.rb_level_teacher_result)).getRating() == 5);

        // the sent video's row leaves the bus with its closed chat
        long onBus = progressHandlers();
        chat.destroy();
        assertTrue(progressHandlers() < onBus);
    }

    private static long progressHandlers() {
        return ReflectionHelpers.<List<?>>getField(EventBus.getInstance(), "subscribers").stream().filter(s -> s instanceof RefreshProgressHandler).count();
    }
}
