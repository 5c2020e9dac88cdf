/*
 * Shows the teacher's subject list with pull-to-refresh. initView sets the title and the edit
 * label, attaches a vertical RecyclerView backed by a TeacherSubjectManagerAdapter, and wires up
 * the refresh header. A pull runs the caller's refresh runnable. showSubjects and showEmptyState
 * each end the refresh animation and switch between the list and the empty view.
 */
package com.zero.xbzx.module.usercenter.view;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.zero.xbzx.R;
import com.zero.xbzx.common.mvp.base.BaseViewDelegate;
import com.zero.xbzx.module.usercenter.model.TutorSubject;

import java.util.List;

public class TeacherSubjectManagerFragment extends BaseViewDelegate {

    private RecyclerView listView;
    private SmartRefreshLayout refreshLayout;
    private TeacherSubjectManagerAdapter adapter;
    private View emptyView;

    @Override
    protected int getLayoutId() {
        return R.layout.layout_teacher_subject_manager;
    }

    public void initView(Runnable refreshRunnable) {
        ((TextView) findViewById(R.id.tv_title)).setText("我的科目");
        ((TextView) findViewById(R.id.tv_auxiliary_tool)).setText("编辑");

        listView = findViewById(R.id.rv_tutor_subject_list);
        adapter = new TeacherSubjectManagerAdapter();
        listView.setLayoutManager(new LinearLayoutManager(getContext(),
                LinearLayoutManager.VERTICAL, false));
        listView.setAdapter(adapter);
        emptyView = findViewById(R.id.layout_empty);
        initRefresh(refreshRunnable);
    }

    private void initRefresh(Runnable refreshRunnable) {
        ClassicsHeader header = new ClassicsHeader(getContext());
        header.setBackgroundColor(getContext().getResources().getColor(R.color.common_page_bg));
        refreshLayout = findViewById(R.id.layout_refresh);
        refreshLayout.setRefreshHeader(header);
        // The cast fixes the lambda's target type as OnRefreshListener.
        refreshLayout.setOnRefreshListener((OnRefreshListener) layout ->
                onRefresh(refreshRunnable, layout));
    }


    private void onRefresh(Runnable refreshRunnable, RefreshLayout layout) {

        // With a runnable, the refresh stays open until something calls finishRefresh, such as
        // showSubjects or showEmptyState; without one, it ends at once.
        if (refreshRunnable != null) {
            refreshRunnable.run();
        } else {
            layout.finishRefresh();
        }

        if (listView != null) {
            // The list jumps back to the top on every pull, whether or not a runnable ran.
            listView.scrollToPosition(0);
        }

    }

    public void showEmptyState() {
        refreshLayout.finishRefresh();
        // No-more-data is set for an empty result and cleared again in showSubjects.
        refreshLayout.setNoMoreData(true);
        emptyView.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
    }

    public void showSubjects(List<TutorSubject> subjectList) {
        refreshLayout.finishRefresh();
        refreshLayout.setNoMoreData(false);
        emptyView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        // Must follow initView, which creates the adapter, refreshLayout and emptyView.
        adapter.setSubjects(subjectList);
    }

}
