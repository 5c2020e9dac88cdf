/*
 * Screen that shows one study group's message history for a group passed in as a serialized
 * AoGroup under "groupInfo". onCreate registers for avatar-sync events and starts an avatar sync
 * for the group's receiver. It then sets up the view delegate with the chat-action and image-click
 * listeners, and has StudyDetailDataBinder load the messages. When an avatar sync finishes for the
 * group's receiver or username, the message list is refreshed so that the new avatar appears.
 * onDestroy cancels the pending load and unregisters the subscriber, in reverse order of setup.
 */
package com.zero.xbzx.parent.module.study.presenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.zero.xbzx.api.chat.model.entities.AoGroup;
import com.zero.xbzx.common.eventbus.Event;
import com.zero.xbzx.common.eventbus.EventBus;
import com.zero.xbzx.common.eventbus.EventSubscriber;
import com.zero.xbzx.common.mvp.BaseActivity;
import com.zero.xbzx.common.mvp.databind.DataBinder;
import com.zero.xbzx.module.chat.page.adapter.action.ClipboardMessageListener;
import com.zero.xbzx.module.chat.page.adapter.action.MessageActionListener;
import com.zero.xbzx.module.chat.page.helper.ChatActionHelper;
import com.zero.xbzx.module.chat.page.presenter.GroupItemClickListener;
import com.zero.xbzx.module.common.presenter.ImagePreviewActivity;
import com.zero.xbzx.module.usercenter.avatar.AvatarProvider;
import com.zero.xbzx.parent.R;
import com.zero.xbzx.parent.module.study.binder.StudyDetailDataBinder;
import com.zero.xbzx.parent.module.study.view.StudyDetailViewDelegate;

import java.util.ArrayList;

public class StudyDetailActivity extends BaseActivity<StudyDetailViewDelegate, StudyDetailDataBinder> {
    /**
     * Read from the intent in onCreate. Its receiver and username decide which avatar events
     * trigger a refresh.
     */
    private AoGroup mGroup;
    private GroupItemClickListener mChatActionListener = StudyDetailActivity::onChatAction;
    private MessageActionListener mImageClickCallback = new ClipboardMessageListener() {
        @Override
        public void loadImage(ImageView view, String url) {
            // The preview gets every image path in the current list and opens at the tapped url. A
            // url not in that list gives an index of -1.
            ArrayList<String> images = mViewDelegate.getImagePaths();
            if (images == null || images.isEmpty()) {
                return;
            }
            Intent intent = new Intent(StudyDetailActivity.this, ImagePreviewActivity.class);
            intent.putExtra("image_urls", new ArrayList<>(images));
            intent.putExtra("select_index", images.indexOf(url));
            startActivity(intent);
            overridePendingTransition(R.anim.fade_scale_in, R.anim.fade_out);
        }
    };
    private EventSubscriber mAvatarSyncSubscriber = new EventSubscriber() {
        @Override
        public void onEvent(Event event) {
            // The account id is expected as the first argument. Null events and events with no
            // arguments are ignored.
            if (event == null || event.getArgs().length <= 0) {
                return;
            }
            String accountId = (String) event.getArgs()[0];
            // Example: an event for an account that is neither party of this group leaves the list
            // untouched.
            if (accountId.equals(mGroup.getRecevier()) || accountId.equals(mGroup.getUsername())) {
                if (mViewDelegate != null) {
                    mViewDelegate.refreshMessages();
                }
            }
        }

        @Override
        public String getTag() {
            return "avatar_sync_finish";
        }
    };

    @Override
    public DataBinder getDataBinder() {
        return createDetailDataBinder();
    }

    @Override
    protected Class<StudyDetailViewDelegate> getViewDelegateClass() {
        return StudyDetailViewDelegate.class;
    }

    public StudyDetailDataBinder createDetailDataBinder() {
        return new StudyDetailDataBinder();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the avatar sync starts, so that the finish event for that sync is not
        // missed.
        EventBus.getInstance().register(mAvatarSyncSubscriber);
        mGroup = (AoGroup) getIntent().getSerializableExtra("groupInfo");

        AvatarProvider.getInstance().syncAvatar(mGroup.getRecevier());

        mViewDelegate.setup(mGroup, mChatActionListener, mImageClickCallback);
        // Binding comes after setup, so the delegate already has its listeners when cached
        // messages arrive.
        mBinder.bind(mGroup, mViewDelegate);
    }

    @Override
    protected void bindEventListener() {
        super.bindEventListener();
        // Only the navigate icon is wired here, and onNavigateClick closes the screen for it.
        mViewDelegate.setClickListeners(this::onNavigateClick, R.id.iv_navigate_icon);
    }

    private void onNavigateClick(View view) {
        if (view.getId() == R.id.iv_navigate_icon) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops any page still loading, so that no callback reaches the view after the screen is
        // torn down.
        mBinder.unbind();
        EventBus.getInstance().unregister(mAvatarSyncSubscriber);
        super.onDestroy();
    }

    private static void onChatAction(int action, AoGroup group) {
        // Action 1 opens help and 2 opens a complaint. Other codes do nothing.
        switch (action) {
        case 2:
            ChatActionHelper.openComplaint();
            break;

        case 1:
            ChatActionHelper.openHelp();
            break;
        }
    }
}
