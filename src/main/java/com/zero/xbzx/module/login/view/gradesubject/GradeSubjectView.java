/*
 * Shows a grade picker of three tag rows (small, middle and high class) filled from the first
 * three children of one label tree node, with one selection shared across the rows. Each row's
 * adapter highlights items by comparing their position with the shared selected indices, and a tap
 * in one row sets that row's index, resets the other two to -1 and redraws them, so at most one
 * item stays highlighted. The tapped item's label name and value are kept, and getLabelValue
 * returns the value. initView must run before bindData, since the adapters inflate into the
 * layouts it looks up and pendingLabel must be set to preselect an item.
 */
package com.zero.xbzx.module.login.view.gradesubject;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zero.xbzx.AppInstance;
import com.zero.xbzx.R;
import com.zero.xbzx.common.mvp.base.BaseViewDelegate;
import com.zero.xbzx.module.login.model.UserLabelTreeNode;
import com.zero.xbzx.ui.flowlayout.FlowLayout;
import com.zero.xbzx.ui.flowlayout.TagAdapter;
import com.zero.xbzx.ui.flowlayout.TagFlowLayout;

import java.util.List;

public class GradeSubjectView extends BaseViewDelegate {

    /**
     * Selected position in each row, -1 when that row has none; the tap handlers keep at most one
     * of the three non-negative.
     */
    private int selectedSmallIndex = -1;//小班级
    private int selectedMiddleIndex = -1;//中班级
    private int selectedHighIndex = -1;//高班级
    /**
     * Set on every tap to the row node whose child was tapped.
     */
    private UserLabelTreeNode selectedNode;
    private String labelValue;
    private String labelName;
    private View nextButton;
    private TagFlowLayout smallClassLayout;
    private TagFlowLayout middleClassLayout;
    private TagFlowLayout highClassLayout;
    private TagAdapter smallAdapter;
    private TagAdapter middleAdapter;
    private TagAdapter highAdapter;
    /**
     * Label name to preselect; the first drawn item with this name takes the selection and clears
     * it, so later redraws do not select it again.
     */
    private String pendingLabel = "";

    @Override
    protected int getLayoutId() {
        return R.layout.layout_setting_grade_and_subject;
    }

    public void initView(String labelValue) {
        pendingLabel = labelValue;
        // An empty label hides the navigation icon.
        if (TextUtils.isEmpty(pendingLabel)) {
            findViewById(R.id.iv_navigate_icon).setVisibility(View.GONE);
        }
        nextButton = findViewById(R.id.btn_setting_user_info_next);
        TextView title = (TextView) findViewById(R.id.tv_title);
        title.setText("选择年级");
        smallClassLayout = (TagFlowLayout) findViewById(R.id.tag_small_class_layout);
        middleClassLayout = (TagFlowLayout) findViewById(R.id.tag_middle_class_layout);
        highClassLayout = (TagFlowLayout) findViewById(R.id.tag_high_class_layout);
    }

    public void bindData(UserLabelTreeNode smallClassLabelTreeNode) {
        // Children 0, 1 and 2 become the small, middle and high rows, so the node needs at least
        // three children.
        List<UserLabelTreeNode> subLabelTree = smallClassLabelTreeNode.getChildren();
        bindSmallClass(subLabelTree.get(0));
        bindMiddleClass(subLabelTree.get(1));
        bindHighClass(subLabelTree.get(2));
    }

    public void bindSmallClass(final UserLabelTreeNode smallClassLabel) {
        smallAdapter = new TagAdapter<UserLabelTreeNode>(smallClassLabel.getChildren()) {
            @Override
            public View getView(FlowLayout parent, int position, UserLabelTreeNode userLabelTreeNode) {
                return createItemView(parent, position, userLabelTreeNode);
            }

            public View createItemView(FlowLayout parent, int position, UserLabelTreeNode userLabelTreeNode) {
                // Inflated with the row as parent but not attached, so the row's layout params
                // apply to the item.
                TextView itemView = (TextView) LayoutInflater.from(AppInstance.getInstance().getContext()).inflate(R.layout.flow_layout_item_grade, smallClassLayout, false);
                itemView.setText(userLabelTreeNode.getLabelName());
                // Preselection only sets the index while drawing; labelValue and Next stay
                // unchanged until a tap reaches onSelected.
                if (userLabelTreeNode.getLabelName().equals(pendingLabel)) {
                    selectedSmallIndex = position;
                    pendingLabel = "";
                }
                // The highlight is recomputed from the shared index on every draw, which is why
                // notifyDataChanged is enough to move it.
                if (selectedSmallIndex == position) {
                    itemView.setBackgroundResource(R.drawable.shape_blue_stoke_bg);
                    itemView.setTextColor(getContext().getResources().getColor(R.color.share_color_default));
                } else {
                    itemView.setBackgroundResource(R.drawable.shape_flow_item_gray_bg);
                    itemView.setTextColor(getContext().getResources().getColor(R.color.common_text_gray_color));
                }
                return itemView;
            }

            @Override
            public void onSelected(int position, View view) {
                super.onSelected(position, view);
                selectedNode = smallClassLabel;
                // Next and the labels are set even when the tapped item was already selected.
                updateNextButton(true);
                labelName = smallClassLabel.getChildren().get(position).getLabelName();
                labelValue = smallClassLabel.getChildren().get(position).getLabelValue();
                // Re-tapping the current item returns here and leaves the other tiers untouched.
                // Otherwise notifyDataChanged redraws this tier so the highlight moves.
                if (selectedSmallIndex != position) {
                    selectedSmallIndex = position;
                    smallAdapter.notifyDataChanged();
                }else {
                    return;
                }
                // Drops any selection in the other rows: if middle item 2 was chosen and small
                // item 0 is tapped, both other indices become -1 and after the redraws only small
                // item 0 is highlighted.
                selectedMiddleIndex = -1;
                selectedHighIndex = -1;
                // The null checks cover a row whose bind method has not run yet.
                if (middleAdapter != null) {
                    middleAdapter.notifyDataChanged();
                }
                if (highAdapter != null) {
                    highAdapter.notifyDataChanged();
                }
            }
        };
        smallClassLayout.setAdapter(smallAdapter);
    }

    public void bindMiddleClass(final UserLabelTreeNode middleClassLabel) {
        middleAdapter = new TagAdapter<UserLabelTreeNode>(middleClassLabel.getChildren()) {
            @Override
            public View getView(FlowLayout parent, int position, UserLabelTreeNode userLabelTreeNode) {
                return createItemView(parent, position, userLabelTreeNode);
            }

            public View createItemView(FlowLayout parent, int position, UserLabelTreeNode userLabelTreeNode) {
                // Same drawing rules as the small row, checked against selectedMiddleIndex.
                TextView itemView = (TextView) LayoutInflater.from(AppInstance.getInstance().getContext()).inflate(R.layout.flow_layout_item_grade, middleClassLayout, false);
                itemView.setText(userLabelTreeNode.getLabelName());
                if (userLabelTreeNode.getLabelName().equals(pendingLabel)) {
                    selectedMiddleIndex = position;
                    pendingLabel = "";
                }
                if (selectedMiddleIndex == position) {
                    itemView.setBackgroundResource(R.drawable.shape_blue_stoke_bg);
                    itemView.setTextColor(getContext().getResources().getColor(R.color.share_color_default));
                } else {
                    itemView.setBackgroundResource(R.drawable.shape_flow_item_gray_bg);
                    itemView.setTextColor(getContext().getResources().getColor(R.color.common_text_gray_color));
                }
                return itemView;
            }

            @Override
            public void onSelected(int position, View view) {
                super.onSelected(position, view);
                selectedNode = middleClassLabel;
                // Same rules as the small tier: Next and the labels are set first, and a re-tap
                // returns without other changes.
                updateNextButton(true);
                labelName = middleClassLabel.getChildren().get(position).getLabelName();
                labelValue = middleClassLabel.getChildren().get(position).getLabelValue();
                if (selectedMiddleIndex != position) {
                    selectedMiddleIndex = position;
                    middleAdapter.notifyDataChanged();
                }else {
                    return;
                }

                // Clears the small and high rows the same way the small-row tap clears the other
                // two.
                selectedSmallIndex = -1;
                selectedHighIndex = -1;
                if (smallAdapter != null) {
                    smallAdapter.notifyDataChanged();
                }
                if (highAdapter != null) {
                    highAdapter.notifyDataChanged();
                }
            }
        };
        middleClassLayout.setAdapter(middleAdapter);
    }

    public void bindHighClass(final UserLabelTreeNode highClassLabel) {
        highAdapter = new TagAdapter<UserLabelTreeNode>(highClassLabel.getChildren()) {
            @Override
            public View getView(FlowLayout parent, int position, UserLabelTreeNode userLabelTreeNode) {
                return createItemView(parent, position, userLabelTreeNode);
            }

            public View createItemView(FlowLayout parent, int position, UserLabelTreeNode userLabelTreeNode) {
                // Same drawing rules as the small row, checked against selectedHighIndex.
                TextView itemView = (TextView) LayoutInflater.from(AppInstance.getInstance().getContext()).inflate(R.layout.flow_layout_item_grade, highClassLayout, false);
                itemView.setText(userLabelTreeNode.getLabelName());
                if (userLabelTreeNode.getLabelName().equals(pendingLabel)) {
                    selectedHighIndex = position;
                    pendingLabel = "";
                }
                if (selectedHighIndex == position) {
                    itemView.setBackgroundResource(R.drawable.shape_blue_stoke_bg);
                    itemView.setTextColor(getContext().getResources().getColor(R.color.share_color_default));
                } else {
                    itemView.setBackgroundResource(R.drawable.shape_flow_item_gray_bg);
                    itemView.setTextColor(getContext().getResources().getColor(R.color.common_text_gray_color));
                }
                return itemView;
            }

            @Override
            public void onSelected(int position, View view) {
                super.onSelected(position, view);
                selectedNode = highClassLabel;
                // Same rules as the small tier: Next and the labels are set first, and a re-tap
                // returns without other changes.
                updateNextButton(true);
                labelName = highClassLabel.getChildren().get(position).getLabelName();
                labelValue = highClassLabel.getChildren().get(position).getLabelValue();
                if (selectedHighIndex != position) {
                    selectedHighIndex = position;
                    highAdapter.notifyDataChanged();
                }else {
                    return;
                }
                // Clears the middle and small rows the same way the small-row tap clears the other
                // two.
                selectedMiddleIndex = -1;
                selectedSmallIndex = -1;
                if (middleAdapter != null) {
                    middleAdapter.notifyDataChanged();
                }
                if (smallAdapter != null) {
                    smallAdapter.notifyDataChanged();
                }
            }
        };
        highClassLayout.setAdapter(highAdapter);
    }

    /**
     * Value of the last tapped item; null until a tap, even when an item was preselected through
     * pendingLabel.
     */
    public String getLabelValue() {
        return labelValue;
    }

    /**
     * Every caller in this class passes true, so once a tap enables Next nothing here disables it
     * again.
     */
    private void updateNextButton(boolean enable) {
        nextButton.setEnabled(enable);
        nextButton.setBackgroundResource(enable ? R.drawable.common_next_btn_bg_enable : R.drawable.common_next_btn_bg_unable);
    }
}
