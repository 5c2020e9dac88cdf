/*
 * Shows a teacher's groups in a vertical pull-to-refresh list and exposes a ListCallback that a
 * data source drives to fill and patch that list. initView must run first: it binds the refresh
 * layout, the empty view and the adapter. A pull, or refreshList, runs the caller's Runnable. The
 * callback methods then replace, append, add, remove or refresh rows in the adapter and toggle the
 * empty view. They use refreshLayout, emptyView and adapter directly, so they need initView to
 * have run.
 */
package com.zero.xbzx.module.answer.view;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.zero.xbzx.R;
import com.zero.xbzx.api.chat.model.entities.AoGroup;
import com.zero.xbzx.common.log.Logger;
import com.zero.xbzx.common.mvp.base.BaseViewDelegate;
import com.zero.xbzx.module.answer.view.adapter.TeacherGroupListAdapter;
import com.zero.xbzx.module.chat.listener.ChatCallbacks;
import com.zero.xbzx.module.login.prefs.LoginPrefs;

import java.util.List;

public class TeacherGroupListView extends BaseViewDelegate {

    private SmartRefreshLayout refreshLayout;
    private View emptyView;
    private TeacherGroupListAdapter adapter;

    /**
     * Starts the layout's refresh, which fires the listener set in initView and so runs the
     * caller's Runnable; before initView it does nothing.
     */
    public void refreshList() {
        if (refreshLayout != null){
            refreshLayout.autoRefresh();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_teacher_group_list;
    }

    public void initView(Runnable refreshCallback) {
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refresh_layout);
        // The cast gives the lambda its target type. A null Runnable leaves a pull with no reload,
        // and nothing here ends the spinner; onEmpty or onInsertedAll does that.
        refreshLayout.setOnRefreshListener((com.scwang.smartrefresh.layout.listener.OnRefreshListener) refreshlayout -> {
            if (refreshCallback != null) {
                refreshCallback.run();
            }
        });
        emptyView = findViewById(R.id.layout_empty);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_answer_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        adapter = new TeacherGroupListAdapter(getContext());
        recyclerView.setAdapter(adapter);
    }

    /**
     * Passes the edit flag to the adapter's setResting; the call is ignored if initView has not
     * yet created the adapter.
     */
    public void setEditable(boolean isEdit) {
        if(adapter!=null){
            adapter.setResting(isEdit);
        }
    }

    /**
     * A listener set before initView is dropped, so call this afterwards.
     */
    public void setOnGroupListItemClickCallback(TeacherGroupListAdapter.GroupItemClickListener listener) {
        if (adapter != null) {
            adapter.setOnGroupItemClickListener(listener);
        }
    }

    /**
     * One instance lives as long as this view and is handed out by getCallback.
     */
    private ChatCallbacks.ListCallback<AoGroup> callback = new ChatCallbacks.ListCallback<AoGroup>() {

        @Override
        public void onEmpty() {
            // Ends the spinner and shows the empty view, but leaves any rows already in the
            // adapter.
            refreshLayout.finishRefresh();
            emptyView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onLoadedAll(List<AoGroup> data) {
            // Each group goes through refreshGroup one at a time; a null or empty list changes
            // nothing, including the empty view.
            if (data != null && !data.isEmpty()) {
                for (AoGroup aoGroup : data) {
                    updateGroup(aoGroup);
                }
            }
        }

        @Override
        public void onLoaded(AoGroup data) {
            onGroupAdded(data);
        }

        // onUpdated removes the given group from the list, while onInserted is the path that
        // refreshes a single row.
        @Override
        public void onUpdated(AoGroup data) {
            onGroupRemoved(data);
        }

        @Override
        public void onUpdatedAll(List<AoGroup> data) {
            // Appends to the current rows. The empty view is hidden only when something was added,
            // and this method never shows it.
            adapter.addItems(data);
            if (data != null && !data.isEmpty()) {
                emptyView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onInserted(AoGroup data) {
            onGroupChanged(data);
        }

        @Override
        public void onInsertedAll(List<AoGroup> data) {
            // Full reload: it ends the refresh and replaces every row.
            refreshLayout.finishRefresh();
            adapter.setItems(data);
            // 未填完个人信息时不显示空页面
            if (LoginPrefs.isUserInfoFilled()) {
                // With the profile filled, a null or empty list shows the empty view and any rows
                // hide it.
                emptyView.setVisibility(data == null || data.isEmpty() ? View.VISIBLE : View.GONE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
        }

        public void onGroupAdded(AoGroup aoGroup) {
            if (aoGroup != null) {
                Logger.debugObjects(TeacherGroupListView.class.getSimpleName(),"首页添加分组条目==",aoGroup.getGroupName(),"==isCache==",aoGroup.isTeacherInvitedCache());
                adapter.addGroup(aoGroup);
                emptyView.setVisibility(View.GONE);
            }
        }

        public void onGroupRemoved(AoGroup aoGroup) {
            if (aoGroup != null) {
                Logger.debugObjects(TeacherGroupListView.class.getSimpleName(),"首页移除分组条目==",aoGroup.getGroupName(),"==isCache==",aoGroup.isTeacherInvitedCache());
                // Removes the item from the adapter's own list by equals, then redraws every row,
                // because no position is known.
                adapter.getItems().remove(aoGroup);
                adapter.notifyDataSetChanged();
            }
        }

        public void onGroupChanged(AoGroup aoGroup) {
            // A null group throws at getGroupName, since this path has no guard like the add and
            // remove paths.
            Logger.debugObjects(TeacherGroupListView.class.getSimpleName(),"首页分组条目发生变化==",aoGroup.getGroupName(),"==isCache==",aoGroup.isTeacherInvitedCache());
            updateGroup(aoGroup);
        }

    };

    public ChatCallbacks.ListCallback<AoGroup> getCallback() {
        return callback;
    }

    /**
     * Lets callers outside the callback push one changed group; it does nothing before initView.
     */
    public void updateGroup(AoGroup group) {
        if (adapter != null) {
            adapter.refreshGroup(group);
        }
    }

}
