/*
 * Fragment that lists the selected bound child's study groups and opens StudyDetailActivity for a
 * tapped group. The chosen child is kept in mSelectedChild, taken from BindChildCache the first
 * time children are available. It is passed to StudyGroupDataBinder on a refresh from the view, on
 * resume, or when the fragment becomes visible.
 */
package com.zero.xbzx.parent.module.study.presenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zero.xbzx.AppInstance;
import com.zero.xbzx.api.chat.model.entities.AoGroup;
import com.zero.xbzx.api.home.BindingChild;
import com.zero.xbzx.common.mvp.BaseFragment;
import com.zero.xbzx.common.mvp.databind.DataBinder;
import com.zero.xbzx.parent.module.bindchild.BindChildCache;
import com.zero.xbzx.parent.module.study.binder.StudyGroupDataBinder;
import com.zero.xbzx.parent.module.study.view.StudyFragment2;

import java.util.List;

public class StudyFragment extends BaseFragment<StudyFragment2, StudyGroupDataBinder> {
    private BindingChild mSelectedChild;

    @Override
    public DataBinder createDataBinder() {
        return createGroupDataBinder();
    }

    @Override
    protected Class<StudyFragment2> getViewDelegateClass() {
        return StudyFragment2.class;
    }

    public StudyGroupDataBinder createGroupDataBinder() {
        return new StudyGroupDataBinder();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Two callbacks are given to the view: a refresh callback that rebinds the selected child,
        // and a selection callback that stores the newly picked child.
        mViewDelegate.setupViews(this::bindSelectedChild, this::onChildSelected);
        setupGroupClick();
    }

    private void bindSelectedChild() {
        mBinder.bind(mSelectedChild, mViewDelegate);
    }

    private void onChildSelected(BindingChild bindingChild) {
        // Selecting a child only stores it. Its groups load on the next bind, from a refresh or
        // from refreshChildren.
        mSelectedChild = bindingChild;
        mViewDelegate.finishRefreshing();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Reloads when the fragment becomes visible, as with a ViewPager page. onResume covers
        // returning to the screen.
        if (isVisibleToUser) {
            refreshChildren();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshChildren();
    }

    private void refreshChildren() {
        List<BindingChild> children = BindChildCache.getBindChildren();
        // When children are cached and none is chosen yet, the first child is picked and no bind
        // runs here. Otherwise bind runs with mSelectedChild. With an empty cache and no
        // selection, that child is null, so the empty state is shown.
        if (!children.isEmpty() && mSelectedChild == null) {
            mSelectedChild = children.get(0);
            mViewDelegate.finishRefreshing();
        } else {
            mBinder.bind(mSelectedChild, mViewDelegate);
        }
        // The list is pushed after the choice is made, so the view can mark mSelectedChild.
        mViewDelegate.updateChildren(children, mSelectedChild);
    }

    private void setupGroupClick() {
        mViewDelegate.setOnGroupListItemClickCallback(this::openGroupDetail);
    }

    private void openGroupDetail(AoGroup group) {
        // The group travels as a Serializable extra under "groupInfo", which StudyDetailActivity
        // reads back in onCreate.
        Intent intent = new Intent(AppInstance.getInstance().getContext(), StudyDetailActivity.class);
        intent.putExtra("groupInfo", group);
        startActivity(intent);
    }

    @Override
    public void onDestroy() {
        // Stops any group sync still paging before the fragment goes away.
        mBinder.unbind();
        super.onDestroy();
    }
}
