/*
 * Drives the question-asking screen under Robolectric against the backend from Backend, checking
 * both the input rules and what reaches the server. Each test logs in, builds QuestionActivity,
 * waits for the subject list to load and lays it out so a subject cell can be clicked, then
 * submits and inspects the result through UserChatApi. The first test follows a question from
 * refused submits, through voice input, a photo and a mode switch, to posting and then deletion
 * when the asker leaves before paying. The second shows that the starting mode opens the chat
 * straight away.
 */
package com.zero.xbzx.module.question.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.zero.xbzx.R;
import com.zero.xbzx.api.chat.UserChatApi;
import com.zero.xbzx.api.chat.model.entities.AoGroup;
import com.zero.xbzx.api.chat.model.message.AoMessage;
import com.zero.xbzx.common.okhttp.RetrofitHelper;
import com.zero.xbzx.module.chat.page.dialog.PayQuestionDialog;
import com.zero.xbzx.module.chat.page.presenter.StudentChatActivity;
import com.zero.xbzx.testing.Accounts;
import com.zero.xbzx.testing.ActivityStackReset;
import com.zero.xbzx.testing.Backend;
import com.zero.xbzx.testing.MainLooperWait;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = com.zero.xbzx.student.MainApplication.class)
public class QuestionActivityTest {

    /**
     * JUnit runs this once before any test in the class, so Backend.get() has been called before
     * the first login.
     */
    @BeforeClass
    public static void backend() {
        Backend.get();
    }

    /**
     * Runs before every test so that screens started by an earlier test are not on the stack.
     */
    @Before
    public void freshActivityStack() {
        ActivityStackReset.forThisTest();
    }

    @Test
    public void aQuestionWithVoiceTextAndPhotoIsPostedOrCancelled() throws Exception {
        Accounts.logIn("11300000002", 1);
        QuestionActivity ask = Robolectric.buildActivity(QuestionActivity.class).setup().get();
        RecyclerView subjects = ask.findViewById(R.id.recyclerView_subject);
        // The subject list fills asynchronously; without this wait the cell click below would run
        // against an empty adapter.
        MainLooperWait.until("subjects", () -> subjects.getAdapter().getItemCount() > 0);

        // no subject, then a subject but neither text nor photo: refused, nothing is sent
        ask.findViewById(R.id.tv_auxiliary_tool).performClick();
        assertEquals("请选择该问题所属的科目！", ShadowToast.getTextOfLatestToast());
        // RecyclerView creates view holders only during layout, so without measure and layout
        // findViewHolderForAdapterPosition would return null.
        subjects.measure(0, 0);
        subjects.layout(0, 0, 1080, 600);
        // With a subject now chosen, the next refused submit can only come from the content check,
        // since the text is only spaces.
        subjects.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.item_grid_image).performClick();
        ((EditText) ask.findViewById(R.id.edit_question_content)).setText("   ");
        ask.findViewById(R.id.tv_auxiliary_tool).performClick();
        assertEquals("请输入你想要提问的问题！", ShadowToast.getTextOfLatestToast());
        // An empty group list on page 1 shows that neither refused submit posted a question.
        assertTrue(RetrofitHelper.create(UserChatApi.class).getStudentGroupList(1).blockingFirst().getResult().isEmpty());

        // voice input: the recogniser stand-in reports no engine; the text in the voice dialog fills the question
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ask.findViewById(R.id.voice_icon).performClick();
        Dialog voice = ShadowDialog.getLatestDialog();
        voice.findViewById(R.id.question_start_voice).performClick();
        // Lets the main looper run for 100 ms so the recogniser's error callback is delivered
        // before the button's visibility is checked.
        MainLooperWait.idleFor(100);
        // the recogniser's error gives the start button back for another try
        assertEquals(View.VISIBLE, voice.findViewById(R.id.question_start_voice).getVisibility());
        ((EditText) voice.findViewById(R.id.edit_voice_content)).setText("这道方程怎么解？");
        voice.findViewById(R.id.iv_right).performClick();
        assertEquals("这道方程怎么解？", ((EditText) ask.findViewById(R.id.edit_question_content)).getText().toString());
        File photo = File.createTempFile("photo", ".jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        // Hands the three-byte temp file to the screen through onActivityResult with request code
        // 233 and a "photo_path" extra; this is the picture later found uploaded.
        ask.onActivityResult(233, Activity.RESULT_OK, new Intent().putExtra("photo_path", photo.getPath()));
        // Unlike the bid-mode test, which leaves this alone and lands in the chat, after this
        // click the submit ends in PayQuestionDialog.
        ask.findViewById(R.id.rb_answer_mode).performClick();
        ask.findViewById(R.id.tv_auxiliary_tool).performClick();
        MainLooperWait.until("pay dialog", () -> ShadowDialog.getLatestDialog() instanceof PayQuestionDialog);

        // Page 1 was empty at the earlier check, so get(0) is the question just posted; its name
        // is the question text.
        AoGroup posted = RetrofitHelper.create(UserChatApi.class).getStudentGroupList(1).blockingFirst().getResult().get(0);
        assertEquals("这道方程怎么解？", posted.getGroupName());
        List<AoMessage> sent = RetrofitHelper.create(UserChatApi.class).getChatMessageRecordList(posted.getGroupId(), 1).blockingFirst().getResult();
        // Two messages are expected: the question text and the photo.
        assertEquals(2, sent.size());
        // The photo may be either message, so the URL comes from whichever has picture info; the
        // assert prints the URL if it fails.
        String url = sent.get(0).getPicInfo() != null ? sent.get(0).getPicInfo().getOriginalUrl() : sent.get(1).getPicInfo().getOriginalUrl();
        assertTrue(url, url.startsWith(Backend.get().fileUrl()));

        // leaving before paying deletes the question
        ShadowDialog.getLatestDialog().dismiss();
        // With the pay dialog dismissed, back brings up the cancel dialog that is read next.
        ask.onBackPressed();
        Dialog cancel = ShadowDialog.getLatestDialog();
        cancel.findViewById(R.id.tv_continue_ask).performClick();
        assertTrue(ask.isFinishing());
        // Deletion finishes asynchronously, so the list is polled until it is empty instead of
        // being checked once.
        MainLooperWait.until("deleted", () -> RetrofitHelper.create(UserChatApi.class).getStudentGroupList(1).blockingFirst().getResult().isEmpty());
    }

    /** Bid mode, the starting choice, posts the question for answerers' quotes and opens its chat at once. */
    @Test
    public void aBidModeQuestionOpensItsChatWithoutPaying() {
        // Uses a different account from the first test, so its group list does not hold that
        // test's question.
        Accounts.logIn("11300000005", 1);
        QuestionActivity ask = Robolectric.buildActivity(QuestionActivity.class).setup().get();
        RecyclerView subjects = ask.findViewById(R.id.recyclerView_subject);
        MainLooperWait.until("subjects", () -> subjects.getAdapter().getItemCount() > 0);
        subjects.measure(0, 0);
        subjects.layout(0, 0, 1080, 600);
        // Only a subject (position 0) and text are given: no photo and no mode click, so the
        // question is sent in the starting mode.
        subjects.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_grid_image).performClick();
        ((EditText) ask.findViewById(R.id.edit_question_content)).setText("谁来报个价？");
        ask.findViewById(R.id.tv_auxiliary_tool).performClick();
        // Submitting closes the asking screen, so finishing is the sign that the chat has been
        // started.
        MainLooperWait.until("chat opened", ask::isFinishing);
        Intent chat = shadowOf(ask).getNextStartedActivity();
        assertEquals(StudentChatActivity.class.getName(), chat.getComponent().getClassName());
        // The group passed to the chat carries mode 0, the mode left untouched.
        assertEquals(0, ((AoGroup) chat.getSerializableExtra("groupInfo")).getMode());
    }
}
