/*
 * Shows a teacher's ability-test results: a titled header stamped with the current time and date,
 * a link to the subject management screen, and a refreshable list of SubjectAbility rows.
 * initViews must run before the loading methods, because they use the layout, the empty view and
 * the adapter it creates. After that, showList fills the list, and finishLoading or stopLoadMore
 * ends the loading states.
 */
package com.zero.xbzx.module.answer.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.zero.xbzx.R;
import com.zero.xbzx.api.user.model.SubjectAbility;
import com.zero.xbzx.common.mvp.base.BaseViewDelegate;
import com.zero.xbzx.module.answer.view.adapter.TeacherTestAdapter;
import com.zero.xbzx.module.usercenter.presenter.TeacherSubjectManagerActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class TeacherTestResultView extends BaseViewDelegate {

    private TeacherTestAdapter adapter;
    private SmartRefreshLayout refreshLayout;
    private View emptyView;

    @Override
    protected int getLayoutId() {
        return R.layout.teacher_test_result_layout;
    }

    @SuppressLint("SimpleDateFormat")
    public void initViews() {
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText("能力测试");
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refresh_layout);
        emptyView = findViewById(R.id.layout_empty);
        TextView tvTime = (TextView) findViewById(R.id.tv_time);
        TextView tvDate = (TextView) findViewById(R.id.tv_date);
        // One timestamp feeds both labels so they agree; for example, 14:05 on 3 March shows
        // "14:05" and "03月03日". It is read once, when the views are built, and is not updated
        // later.
        long time = System.currentTimeMillis();
        tvTime.setText(new SimpleDateFormat("HH:mm").format(new Date(time)));
        tvDate.setText(new SimpleDateFormat("MM月dd日").format(new Date(time)));
        findViewById(R.id.detail).setOnClickListener(this::onDetailClick);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        adapter = new TeacherTestAdapter(getContext());
        recyclerView.setAdapter(adapter);
    }

    /**
     * Opens the subject management activity from this view's context, with no extras or flags.
     */
    private void onDetailClick(View view) {
        Intent intent = new Intent(getContext(), TeacherSubjectManagerActivity.class);
        getContext().startActivity(intent);
    }

    /**
     * Ends the refresh and marks that no more data will come. The empty view appears only if the
     * adapter holds no rows; otherwise the previous list stays visible.
     */
    public void finishLoading() {
        refreshLayout.finishRefresh();
        refreshLayout.setNoMoreData(true);
        if (adapter.getItems().isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Ends a load-more and blocks further loading.
     */
    public void stopLoadMore() {
        refreshLayout.finishLoadMoreWithNoMoreData();
    }

    /**
     * Clears the no-more-data flag set by finishLoading so paging can resume. It hides the empty
     * view before replacing the rows, even when the new list is empty.
     */
    public void showList(List<SubjectAbility> abilityList) {
        refreshLayout.finishRefresh();
        refreshLayout.setNoMoreData(false);
        emptyView.setVisibility(View.GONE);
        adapter.setItems(abilityList);
    }

}
