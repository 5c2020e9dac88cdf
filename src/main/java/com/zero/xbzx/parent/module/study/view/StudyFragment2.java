/*
 * Drives the study list screen: a pull-to-refresh list of study groups, an empty placeholder, and
 * a pager of bound children above it. setupViews must run before the other methods, which use the
 * views and adapters it stores. A pull runs the caller's fetch callback, and the caller then hands
 * the result to showGroups or showEmptyState, which end the refresh and toggle the empty view.
 * Child selection changes are reported through the listener given to the pager adapter.
 */
package com.zero.xbzx.parent.module.study.view;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zero.xbzx.api.chat.model.entities.AoGroup;
import com.zero.xbzx.api.home.BindingChild;
import com.zero.xbzx.common.mvp.base.BaseViewDelegate;
import com.zero.xbzx.parent.R;
import com.zero.xbzx.parent.module.bindchild.BindChildCache;
import com.zero.xbzx.parent.module.study.view.adapter.BindChildPagerAdapter;
import com.zero.xbzx.parent.module.study.view.adapter.StudyGroupListAdapter;

import java.util.List;

public class StudyFragment2 extends BaseViewDelegate {
  private SmartRefreshLayout refreshLayout;
  private StudyGroupListAdapter groupAdapter;
  private View emptyView;
  private BindChildPagerAdapter childPagerAdapter;
  private ViewPager childPager;

  public void setupViews(Runnable fetchGroupsCallback,
                         BindChildPagerAdapter.OnChildChangedListener onChildChangedListener) {
    refreshLayout = findViewById(R.id.refresh_layout);
    // Only pull-to-refresh is used; loading more at the bottom is turned off.
    refreshLayout.setEnableLoadMore(false);
    refreshLayout.setOnRefreshListener((OnRefreshListener) refreshLayout -> onRefreshRequested(fetchGroupsCallback,
      refreshLayout));

    childPager = findViewById(R.id.vp_bind_child);
    setupChildPager(onChildChangedListener);

    emptyView = findViewById(R.id.layout_empty);
    RecyclerView recyclerView = findViewById(R.id.rv_answer_list);
    recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
    groupAdapter = new StudyGroupListAdapter(getContext());
    recyclerView.setAdapter(groupAdapter);
  }

  /**
   * A null callback makes a pull do nothing here, so the indicator keeps running until showGroups
   * or showEmptyState finishes it.
   */
  private static void onRefreshRequested(Runnable callback, RefreshLayout refreshLayout) {
    if (callback != null) {
      callback.run();
    }
  }

  private void setupChildPager(BindChildPagerAdapter.OnChildChangedListener onChildChangedListener) {
    childPagerAdapter = new BindChildPagerAdapter();
    childPagerAdapter.setListener(onChildChangedListener);
    List<BindingChild> childs = BindChildCache.getBindChildren();
    // The pager appears only with two or more bound children; with one, it is hidden but that
    // child is still selected below. The separator copies the pager's visibility.
    childPager.setVisibility(childs.size() > 1 ? View.VISIBLE : View.GONE);
    findViewById(R.id.view_vp_separation).setVisibility(childPager.getVisibility());
    if (!childs.isEmpty()) {
      // The first cached child starts as the selection; with none, the adapter is emptied and
      // nothing is selected.
      childPagerAdapter.setChildren(childs, childs.get(0));
    } else {
      childPagerAdapter.setChildren(null, null);
    }
    childPager.setAdapter(childPagerAdapter);
  }

  @Override
  protected int getLayoutId() {
    return R.layout.fragment_study;
  }

  public void finishRefreshing() {
    if (refreshLayout != null) {
      // Starts the layout's automatic refresh, which shows the refresh header and triggers the
      // refresh listener, and so the fetch callback.
      refreshLayout.autoRefresh();
    }
  }

  public void updateChildren(List<BindingChild> childs, BindingChild bindingChild) {
    // The pager and selection change only when both arguments are non-null; the group list is
    // redrawn in every case.
    if (bindingChild != null && childs != null) {
      childPager.setVisibility(childs.size() > 1 ? View.VISIBLE : View.GONE);
      findViewById(R.id.view_vp_separation).setVisibility(childPager.getVisibility());
      childPagerAdapter.setChildren(childs, bindingChild);
    }
    if (groupAdapter != null) {
      groupAdapter.notifyDataSetChanged();
    }
  }

  public void setOnGroupListItemClickCallback(StudyGroupListAdapter.OnGroupItemClickListener listener) {
    if (groupAdapter != null) {
      groupAdapter.setOnGroupItemClickListener(listener);
    }
  }

  public void showGroups(List<AoGroup> groups) {
    // Both this method and showEmptyState finish the pull. This one allows more data and shows the
    // empty view for a null or empty list, while showEmptyState clears the list and marks that
    // there is no more data.
    refreshLayout.finishRefresh();
    refreshLayout.setNoMoreData(false);
    groupAdapter.setItems(groups);
    emptyView.setVisibility(groups == null || groups.isEmpty() ? View.VISIBLE : View.GONE);
  }

  public void showEmptyState() {
    refreshLayout.finishRefresh();
    refreshLayout.setNoMoreData(true);
    groupAdapter.setItems(null);
    emptyView.setVisibility(View.VISIBLE);
  }
}
