/*
 * Drives a pull-to-refresh list of AoGroup items with an empty-state view. initList must run
 * first: it binds the refresh layout and empty view and creates the adapter, and it stores the
 * runnable that pull-to-refresh and autoRefresh trigger. Data arrives through the listener
 * returned by getCallback, whose methods forward items to the adapter and toggle the empty view.
 * Only onInsertedAll and onEmpty end the refresh animation.
 */
package com.zero.xbzx.module.question.ui;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zero.xbzx.R;
import com.zero.xbzx.api.chat.model.entities.AoGroup;
import com.zero.xbzx.common.mvp.base.BaseViewDelegate;
import com.zero.xbzx.module.chat.listener.ChatCallbacks;
import com.zero.xbzx.module.question.adapter.StudentGroupListAdapter;

import java.util.List;

public class StudentGroupListFragment2 extends BaseViewDelegate {

    private View emptyView;

    private SmartRefreshLayout refreshLayout;

    private StudentGroupListAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_student_group_list;
    }

    /**
     * Does nothing before initList has bound the refresh layout.
     */
    public void autoRefresh() {
        if (null != refreshLayout) {
            refreshLayout.autoRefresh();
        }
    }

    /**
     * A null onRefresh is allowed; the refresh then runs nothing until a callback method finishes
     * it.
     */
    public void initList(Runnable onRefresh) {
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refresh_layout);

        refreshLayout.setOnRefreshListener((OnRefreshListener) layout -> {
            runOnRefresh(onRefresh, layout);
        });

        emptyView = findViewById(R.id.layout_empty);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_question_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        DividerItemDecoration divider = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        Drawable dividerDrawable = ContextCompat.getDrawable(getContext(), R.drawable.common_item_divider_shape);
        if (dividerDrawable != null) {
            divider.setDrawable(dividerDrawable);
        }
        recyclerView.addItemDecoration(divider);
        adapter = new StudentGroupListAdapter(getContext());
        recyclerView.setAdapter(adapter);
    }

    /**
     * The layout argument is unused; finishing the refresh is left to the callback.
     */
    private static void runOnRefresh(Runnable onRefresh, RefreshLayout layout) {
        if (onRefresh != null) {
            onRefresh.run();
        }
    }

    public void setOnGroupListItemClickCallback(StudentGroupListAdapter.GroupItemClickListener
                                                        callback) {
        if (adapter != null) {
            adapter.setOnGroupItemClickListener(callback);
        }
    }

    /**
     * Forwards to the adapter's updateGroup, and does nothing before initList.
     */
    public void addGroup(AoGroup group) {
        if (adapter != null) {
            adapter.updateGroup(group);
        }
    }

    private ChatCallbacks.ListCallback<AoGroup> callback = new ChatCallbacks.ListCallback<AoGroup>() {
        @Override
        public void onLoaded(AoGroup item) {

            if (adapter != null) {
                adapter.insertItem(item, 0);
            }
            if (item != null) {
                emptyView.setVisibility(View.GONE);
            }

        }

        @Override
        public void onInserted(AoGroup item) {
            addGroup(item);
        }

        @Override
        public void onLoadedAll(List<AoGroup> items) {
            if (items != null && !items.isEmpty()) {
                for (AoGroup item : items) {
                    addGroup(item);
                }
            }
        }

        @Override
        public void onUpdated(AoGroup item) {
            adapter.getItems().remove(item);
            adapter.notifyDataSetChanged();
        }


        @Override
        public void onUpdatedAll(List<AoGroup> items) {
            if (adapter != null) {
                adapter.addItems(items);
            }

            if (items != null && !items.isEmpty()) {
                emptyView.setVisibility(View.GONE);
            }

        }

        @Override
        public void onInsertedAll(List<AoGroup> items) {
            refreshLayout.finishRefresh();
            adapter.setItems(items);

            emptyView.setVisibility(items != null && !items.isEmpty() ? View.GONE : View.VISIBLE);
        }

        @Override
        public void onEmpty() {
            refreshLayout.finishRefresh();
            emptyView.setVisibility(View.VISIBLE);
        }
    };

    public ChatCallbacks.ListCallback<AoGroup> getCallback() {
        return callback;
    }

    /**
     * For each item whose status equals 100, notifies the adapter position two past its list
     * index.
     */
    public void refreshStatusItems() {
        for (int i = 0; i < adapter.getItems().size(); i++) {
            AoGroup group = adapter.getItem(i);
            if (group.getStatus() == 100) {
                adapter.notifyItemChanged(i + 2);
            }
        }
    }
}
