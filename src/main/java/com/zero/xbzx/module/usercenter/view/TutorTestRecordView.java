/*
 * Hosts the test record screen: a pull-to-refresh layout around a RecyclerView backed by
 * TutorTestRecordAdapter, plus an empty view. The caller passes refresh and load-more actions into
 * initView, and those actions later answer with showRecords, showEmptyState, showMoreRecords or
 * finishRefresh, each of which also settles the refresh layout's loading state. initView must run
 * before any of the show methods, since they use fields it assigns.
 */
package com.zero.xbzx.module.usercenter.view;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.zero.xbzx.R;
import com.zero.xbzx.api.chat.model.entities.AoGroup;
import com.zero.xbzx.common.mvp.base.BaseViewDelegate;

import java.util.List;

/**
 * 教师端 测试记录列表
 **/
public class TutorTestRecordView extends BaseViewDelegate {
    private RecyclerView recyclerView;
    private View emptyView;
    private RefreshLayout refreshLayout;
    private TutorTestRecordAdapter adapter;

    public void initView(final Runnable refreshEvent, final Runnable loadMoreEvent) {
        // The refresh layout is wired before the list, but its listeners only reach recyclerView
        // once a gesture fires, by which time initView has finished.
        initRefresh(refreshEvent, loadMoreEvent);
        TextView titleText = (TextView) findViewById(R.id.tv_title);
        titleText.setText("测试记录");

        recyclerView = (RecyclerView) findViewById(R.id.rv_tutor_test_record_list);
        adapter = new TutorTestRecordAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);

        emptyView = findViewById(R.id.layout_empty);

    }

    private void initRefresh(Runnable refreshEvent, Runnable loadMoreEvent) {
        ClassicsHeader header = new ClassicsHeader(getContext());
        header.setBackgroundColor(getContext().getResources().getColor(R.color.common_page_bg));
        refreshLayout = (RefreshLayout) findViewById(R.id.layout_refresh);
        refreshLayout.setRefreshHeader(header);
        refreshLayout.setRefreshFooter(new ClassicsFooter(getContext()));
        // The casts fix which listener interface each lambda implements, and the lambda parameter
        // shadows the field of the same name.
        refreshLayout.setOnRefreshListener((com.scwang.smartrefresh.layout.listener.OnRefreshListener) refreshLayout -> onRefreshAction(refreshEvent, refreshLayout));
        refreshLayout.setOnLoadMoreListener((com.scwang.smartrefresh.layout.listener.OnLoadMoreListener) refreshLayout -> onLoadMoreAction(loadMoreEvent, refreshLayout));
    }

    private void onRefreshAction(Runnable refreshEvent, RefreshLayout refreshLayout) {
        if (refreshEvent != null) {
            refreshEvent.run();
        }
        if (recyclerView != null) {
            // Scrolls back to the first row as soon as the refresh action has been started, before
            // any new data arrives.
            recyclerView.scrollToPosition(0);
        }
    }

    private static void onLoadMoreAction(Runnable loadMoreEvent, RefreshLayout refreshLayout) {
        if (loadMoreEvent != null) {
            loadMoreEvent.run();
        }
    }

    public void showEmptyState() {
        refreshLayout.finishRefresh();
        // Marking no more data ends paging for an empty list, and showRecords sets it back to
        // false on the next non-empty refresh.
        refreshLayout.setNoMoreData(true);
        emptyView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    public void finishRefresh() {
        // Ends the current load-more and marks the list as fully loaded, so no further load-more
        // is offered.
        refreshLayout.finishLoadMoreWithNoMoreData();
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_tutor_test_record;
    }

    public void showRecords(List<AoGroup> records) {
        refreshLayout.finishRefresh();
        refreshLayout.setNoMoreData(false);
        emptyView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        adapter.setRecords(records);
    }

    /**
     * Only the load-more state is closed here; visibility stays as showRecords left it, and the
     * new rows go to the end of the list.
     */
    public void showMoreRecords(List<AoGroup> records) {
        refreshLayout.finishLoadMore();
        adapter.appendRecords(records);
    }

    public static class TestRecordViewHolder extends RecyclerView.ViewHolder {
        public TextView descText;
        public TextView timeText;
        public ImageView coverImage;
        public TextView statusText;

        TestRecordViewHolder(View itemView) {
            super(itemView);
            statusText = itemView.findViewById(R.id.tv_test_record_status);
            timeText = itemView.findViewById(R.id.tv_test_time);
            coverImage = itemView.findViewById(R.id.iv_test_question_img);
            descText = itemView.findViewById(R.id.tv_test_question_desc);
        }
    }
}
