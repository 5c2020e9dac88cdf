/*
 * Shows one quality-test group's statistics and question messages, lets a teacher start a
 * self-check, and lets them submit a quality judgement. onCreate reads the group from the intent,
 * syncs its avatar and hands the group to the view delegate and data binder, which do the loading.
 * The start button asks the binder whether self-check is open, then either shows the judge dialog
 * or opens the tips page. On finish an unfinished check is reported and the group is dropped from
 * the chat cache. An avatar-sync subscriber, registered for the activity's lifetime, refreshes the
 * messages when this group's avatars change.
 */
package com.zero.xbzx.module.chat.page.presenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.zero.xbzx.R;
import com.zero.xbzx.api.chat.model.entities.AoGroup;
import com.zero.xbzx.api.question.model.QualityJudgeParams;
import com.zero.xbzx.common.eventbus.Event;
import com.zero.xbzx.common.eventbus.EventBus;
import com.zero.xbzx.common.eventbus.EventSubscriber;
import com.zero.xbzx.common.log.Logger;
import com.zero.xbzx.common.mvp.BaseActivity;
import com.zero.xbzx.common.mvp.databind.DataBinder;
import com.zero.xbzx.module.chat.listener.ChatMessageManager;
import com.zero.xbzx.module.chat.page.adapter.action.ClipboardMessageListener;
import com.zero.xbzx.module.chat.page.adapter.action.MessageActionListener;
import com.zero.xbzx.module.chat.page.binder.QualityTestDataBinder;
import com.zero.xbzx.module.chat.page.helper.ChatActionHelper;
import com.zero.xbzx.module.chat.page.question.QualityTestActivity2;
import com.zero.xbzx.module.common.presenter.ImagePreviewActivity;
import com.zero.xbzx.module.usercenter.avatar.AvatarProvider;

import java.util.ArrayList;

public class QualityTestActivity extends BaseActivity {

    private AoGroup group;// 群聊对象

    /**
     * Routes menu actions from the view to dispatchTestAction, which uses only the action code.
     */
    private GroupItemClickListener actionListener = (action, group) -> dispatchTestAction(action, group);

    private MessageActionListener imageClickListener = new ClipboardMessageListener() {
        @Override
        public void loadImage(ImageView view, String url) {
            // The image list comes from the view delegate, so preview is skipped while it is null
            // or empty.
            ArrayList<String> imageUrls = ((QualityTestActivity2) mViewDelegate).getImagePaths();
            if (imageUrls == null || imageUrls.isEmpty()) {
                return;
            }
            Intent intent = new Intent(QualityTestActivity.this, ImagePreviewActivity.class);
            // A copy of the list is passed, and select_index is the position of the clicked url,
            // or -1 if that url is not in the list.
            intent.putExtra("image_urls", new ArrayList<>(imageUrls));
            intent.putExtra("select_index", imageUrls.indexOf(url));
            startActivity(intent);
            overridePendingTransition(R.anim.fade_scale_in, R.anim.fade_out);
        }
    };

    @Override
    public DataBinder getDataBinder() {
        return createDataBinder();
    }

    public QualityTestDataBinder createDataBinder() {
        return new QualityTestDataBinder();
    }

    @Override
    protected Class<QualityTestActivity2> getViewDelegateClass() {
        return QualityTestActivity2.class;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        EventBus.getInstance().register(avatarSyncListener);

        // The launching intent must carry an AoGroup under groupInfo, because the next lines and
        // finish() dereference it without a null check.
        this.group = (AoGroup) getIntent().getSerializableExtra("groupInfo");
        //同步头像
        AvatarProvider.getInstance().syncAvatar(group.getUsername());
        ((QualityTestActivity2) mViewDelegate).initViews(group, actionListener, imageClickListener);

        // 加载自检教师的统计数据
        ((QualityTestDataBinder) mBinder).loadQualityTestStatistic(group, (QualityTestActivity2) mViewDelegate);
        // 加载聊天记录
        ((QualityTestDataBinder) mBinder).loadQualityQuestionMessages(group, (QualityTestActivity2) mViewDelegate);
    }

    @Override
    protected void bindEventListener() {
        super.bindEventListener();
        ((QualityTestActivity2) mViewDelegate).setClickListeners(v -> handleClick(v),
                R.id.iv_navigate_icon, R.id.bt_quality_test);
    }

    /**
     * Back finishes the activity. Start passes two callbacks to checkQualityTestOpen: one shows
     * the judge dialog, which submits through the binder, and the other opens the tips page. The
     * binder decides which one runs.
     */
    private void handleClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_navigate_icon) {//返回
            finish();
        } else if (id == R.id.bt_quality_test) {//开始自检
            ((QualityTestDataBinder) mBinder).checkQualityTestOpen(() -> requestQualityJudge(), () -> openTipsPage());
        }
    }

    /**
     * 设置提交质检结果的回调
     */
    private void requestQualityJudge() {
        ((QualityTestActivity2) mViewDelegate).showHelpDialog(params -> submitQualityJudge(params));
    }

    /**
     * 提交质检结果
     */
    private void submitQualityJudge(QualityJudgeParams params) {
        ((QualityTestDataBinder) mBinder).submitQualityJudge((QualityTestActivity2) mViewDelegate, params);
    }

    /**
     * 开通质检老师Tips页面
     */
    private void openTipsPage() {
        startActivity(new Intent(this, QualityTestTipsActivity.class));
    }

    /**
     * Every close path runs through here, including the back icon. The order matters: the backend
     * is told about an unfinished check while the group is still known, and the group is then
     * removed from the shared group cache before the activity closes.
     */
    @Override
    public void finish() {
        if (!((QualityTestActivity2) mViewDelegate).isFinished()) {
            // 未完成自检，同步后台
            ((QualityTestDataBinder) mBinder).syncNotQualityTest(group);
        }
        //同步数据后，移除该质检老师项
        ChatMessageManager.getInstance().getGroupCache().removeGroup(group.getGroupId());
        Logger.debug("QualityTestActivity", "移除质检题目==");
        super.finish();
    }

    @Override
    protected void onDestroy() {
        ((QualityTestDataBinder) mBinder).dispose();
        // Unregisters the subscriber that onCreate registered, so the bus stops calling into a
        // destroyed activity.
        EventBus.getInstance().unregister(avatarSyncListener);
        super.onDestroy();
    }

    /**
     * Code 1 opens help and code 2 opens complaint. Any other code does nothing.
     */
    private static void dispatchTestAction(int action, AoGroup group) {
        switch (action) {
            case 1:
                ChatActionHelper.openHelp();
                break;
            case 2:
                ChatActionHelper.openComplaint();
                break;
        }
    }

    //----------------------------------- 处理头像 ---------------------------------------------------
    private EventSubscriber avatarSyncListener = new EventSubscriber() {
        @Override
        public void onEvent(Event event) {
            // Ignores null events and events with no arguments, because the first argument is read
            // as the token.
            if (event == null || event.getArgs().length <= 0) {
                return;
            }
            String token = (String) event.getArgs()[0];
            // Refreshes only when the token matches this group's receiver or username. Either
            // side's avatar update triggers it.
            if (token.equals(group.getRecevier()) || token.equals(group.getUsername())) { //如果头像更新完毕同步到头像，则刷新
                Logger.debug("QualityTestActivity", "刷新自检老师头像列表====");
                // The delegate may already be gone when a late event arrives.
                if(mViewDelegate != null){
                    ((QualityTestActivity2) mViewDelegate).refreshMessages();
                }
            }
        }

        @Override
        public String getTag() {
            return "avatar_sync_finish";
        }
    };

}
