/*
 * Shows the teacher's list of question groups and keeps it in step with the shared group cache in
 * ChatMessageManager and with two EventBus tags. onCreate registers the view's callback with the
 * cache and subscribes both listeners; onDestroy undoes all three before calling super. A tap
 * opens the chat screen for the group. A long press on a finished, non-test group shows a one-item
 * popup that deletes it through the AnswerDeletePresenter built in createDataBinder. onLazyLoad
 * refreshes the list on the first load only, and on later loads turns cache loading off through
 * setLoading(false).
 */
package com.zero.xbzx.module.answer.presenter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zero.xbzx.AppInstance;
import com.zero.xbzx.R;
import com.zero.xbzx.api.chat.model.entities.AoGroup;
import com.zero.xbzx.api.chat.model.enums.TeacherStatus;
import com.zero.xbzx.common.eventbus.Event;
import com.zero.xbzx.common.eventbus.EventBus;
import com.zero.xbzx.common.eventbus.EventSubscriber;
import com.zero.xbzx.common.log.Logger;
import com.zero.xbzx.common.mvp.BaseLazyLoadFragment;
import com.zero.xbzx.common.mvp.databind.DataBinder;
import com.zero.xbzx.common.util.DensityUtil;
import com.zero.xbzx.module.answer.delete.AnswerDeletePresenter;
import com.zero.xbzx.module.answer.view.TeacherGroupListView;
import com.zero.xbzx.module.answer.view.adapter.TeacherGroupListAdapter;
import com.zero.xbzx.module.chat.listener.ChatMessageManager;
import com.zero.xbzx.module.chat.page.presenter.QualityTestActivity;
import com.zero.xbzx.module.chat.page.presenter.TeacherChatActivity;

public class TeacherGroupListFragment extends BaseLazyLoadFragment {

    /**
     * Starts true and is cleared after the first onLazyLoad, so the full refreshList call happens
     * once per fragment instance.
     */
    private boolean isFirstLoad = true;

    @Override
    protected Class<TeacherGroupListView> getViewDelegateClass() {
        return TeacherGroupListView.class;
    }

    @Override
    public DataBinder createDataBinder() {
        return dispatchVisibility();
    }

    /**
     * Builds a new AnswerDeletePresenter on each call; the dataBinder casts in the long-press
     * delete, onInvisible and onDestroy assume this type.
     */
    public AnswerDeletePresenter dispatchVisibility() {
        return new AnswerDeletePresenter();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Hooks the view's callback into the shared group cache so cache updates reach this list;
        // onDestroy resets it to null so the cache does not keep calling a dead fragment.
        super.onCreate(savedInstanceState);
        // 绑定分组列表
        ChatMessageManager.getInstance().getGroupCache().setGroupListener(((TeacherGroupListView) viewDelegate).getCallback());

        // 监听分组刷新
        EventBus.getInstance().register(groupListListener);
        // 监听答题状态改变
        EventBus.getInstance().register(answerStateListener);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Called from onViewInitialized after initView, so the item-click callback is in place once
     * the list is built.
     */
    private void bindGroupListCallbacks() {
        ((TeacherGroupListView) viewDelegate).setOnGroupListItemClickCallback(new TeacherGroupListAdapter.GroupItemClickListener() {
            @Override
            public void onGroupClick(AoGroup aoGroup) {
                // Quality-test groups open QualityTestActivity and all others open
                // TeacherChatActivity; both receive the whole AoGroup under the "groupInfo" extra.
                Intent intent = new Intent(AppInstance.getInstance().getContext(), aoGroup.getIsQualityTest() ? QualityTestActivity.class : TeacherChatActivity.class);
                intent.putExtra("groupInfo", aoGroup);
                startActivity(intent);
            }

            @Override
            public boolean onGroupLongClick(View v, AoGroup aoGroup) {
                // Only the nine listed statuses (finished, withdrawn, solved, timed out, abandoned
                // and similar end states) can be deleted; any other status falls through to return
                // false, so the long press is not consumed and no popup appears.
                Integer status = aoGroup.getStatus();
                //未解决的问题不能删除
                if (status.equals(TeacherStatus.完成.getStatus()) || status.equals(TeacherStatus.学生撤销问题.getStatus())
                        || status.equals(TeacherStatus.已经解决.getStatus())
                        || status.equals(TeacherStatus.应答超时.getStatus())
                        || status.equals(TeacherStatus.放弃解答.getStatus())
                        || status.equals(TeacherStatus.超时解决.getStatus())
                        || status.equals(TeacherStatus.申诉通过收入.getStatus())
                        || status.equals(TeacherStatus.申诉不通过.getStatus())
                        || status.equals(TeacherStatus.竞价不被选择.getStatus())) {
                    // Quality-test groups are never deletable, even in an end state, and the long
                    // press is left unconsumed.
                    if (aoGroup.getIsQualityTest()) {
                        return false;
                    }
                    // The popup content is built in code: a single text item inside a vertical
                    // LinearLayout with a minimum width, padding and the common popup background.
                    TextView msgView = new TextView(v.getContext());
                    msgView.setTextColor(Color.parseColor("#333333"));
                    msgView.setText("删除该问题");
                    msgView.setTextSize(14);

                    LinearLayout root = new LinearLayout(v.getContext());
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams.gravity = Gravity.CENTER;
                    root.setOrientation(LinearLayout.VERTICAL);
                    root.setMinimumWidth(DensityUtil.dp2px(120));
                    root.setBackgroundResource(R.drawable.common_popup_bg);
                    int padding = DensityUtil.dp2px(8);
                    root.setPadding(padding, padding, padding, padding);
                    root.addView(msgView, layoutParams);

                    root.setElevation(DensityUtil.dp2px(8));
                    final PopupWindow popupWindow = new PopupWindow(getContext());
                    popupWindow.setContentView(root);
                    popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
                    popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                    // Sets a non-null background drawable wrapping no bitmap, which PopupWindow
                    // needs for setOutsideTouchable to dismiss it on a touch outside without
                    // drawing anything extra.
                    popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
                    popupWindow.setOutsideTouchable(true);
                    popupWindow.setTouchable(true);
                    // Anchors below the pressed item, shifted right by half the screen width minus
                    // 20dp and up by 10dp; for example, if getScreenWidth returns 1080 and
                    // dp2px(20) returns 60, the x offset is 480 pixels.
                    popupWindow.showAsDropDown(v, DensityUtil.getScreenWidth() / 2 - DensityUtil.dp2px(20), DensityUtil.dp2px(-10), Gravity.START);

                    // The listener is set on the whole root layout, so a tap anywhere in the popup
                    // deletes the captured group; returning true consumes the long press so it is
                    // not also treated as a tap.
                    root.setOnClickListener(view -> deleteQuestion(aoGroup, popupWindow, view));
                    return true;
                }
                return false;
            }

            // Asks the presenter to delete the group, then dismisses the popup; the view argument
            // is not used.
            private void deleteQuestion(AoGroup aoGroup, PopupWindow popupWindow, View view) {
                ((AnswerDeletePresenter) dataBinder).deleteQuestion2(aoGroup);
                popupWindow.dismiss();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onViewInitialized() {
        super.onViewInitialized();
        ((TeacherGroupListView) viewDelegate).initView(TeacherGroupListFragment::enableMessageRefresh);
        bindGroupListCallbacks();
    }

    /**
     * Calls setLoading(true) on the shared group cache, the opposite of the setLoading(false) call
     * in onLazyLoad.
     */
    private static void enableMessageRefresh() {
        // 启用分组刷新接收
        ChatMessageManager.getInstance().getGroupCache().setLoading(true);
    }

    @Override
    protected void onLazyLoad() {
        // The first lazy load fills the list; on every later lazy load the cache's loading flag is
        // set to false.
        if (isFirstLoad) {
            ((TeacherGroupListView) viewDelegate).refreshList();
            isFirstLoad = false;
        } else {
            // 禁用分组刷新接收
            ChatMessageManager.getInstance().getGroupCache().setLoading(false);
        }
    }

    /**
     * Releases the presenter whenever the fragment is hidden; onDestroy releases it again, so
     * release is called more than once over the fragment's life.
     */
    @Override
    protected void onInvisible() {
        super.onInvisible();
        ((AnswerDeletePresenter) dataBinder).release();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Everything is torn down before super.onDestroy, so no cache callback or EventBus event can
     * reach this fragment afterwards.
     */
    @Override
    public void onDestroy() {
        ((AnswerDeletePresenter) dataBinder).release();
        // 解除分组列表
        ChatMessageManager.getInstance().getGroupCache().setGroupListener(null);
        // 解除监听
        EventBus.getInstance().unregister(groupListListener);
        // 解除监听
        EventBus.getInstance().unregister(answerStateListener);
        super.onDestroy();
    }

    /**
     * Both listeners are set up at construction, so they already exist when onCreate registers
     * them.
     */
    private EventSubscriber groupListListener = new EventSubscriber() {
        @Override
        public String getTag() {
            return "refresh_group_list_item";
        }

        @Override
        public void onEvent(Event event) {
            // An event with no arguments is ignored; otherwise the first argument must be an
            // AoGroup, and a null one is also ignored.
            if (event == null || event.getArgs().length <= 0) {
                return;
            }
            AoGroup aoGroup = (AoGroup) event.getArgs()[0];
            if (aoGroup == null) {
                return;
            }

            Logger.debugObjects("TeacherGroupListFragment", "返回首页分组列表，刷新分组条目==", aoGroup.getGroupName());

            ((TeacherGroupListView) viewDelegate).updateGroup(aoGroup);
        }
    };

    /**
     * Toggles whether list items can be edited, driven by the "event_answer_state" tag.
     */
    private EventSubscriber answerStateListener = new EventSubscriber() {
        @Override
        public String getTag() {
            return "event_answer_state";
        }

        @Override
        public void onEvent(Event event) {
            if (event == null || event.getArgs().length <= 0) {
                return;
            }
            // The first argument must be a Boolean, since it is cast and unboxed; the viewDelegate
            // check skips the update when there is no view.
            boolean isEditable = (boolean) event.getArgs()[0];
            if (viewDelegate != null) {
                ((TeacherGroupListView) viewDelegate).setEditable(isEditable);
            }
        }
    };


}
