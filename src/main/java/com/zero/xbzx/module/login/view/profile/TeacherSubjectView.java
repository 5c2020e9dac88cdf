/*
 * Shows a teacher's tutorable grades as tags in three flow layouts, taken from the first three
 * children of a label tree, and lets each tag be toggled on or off. The picked state lives in each
 * node's selected flag and is mirrored in selectedNodes, which getSelectedValues reads. setupViews
 * must run before showGrades because it finds the three layouts and sets editMode. In edit mode,
 * the tap handler may show a warning dialog instead of removing a picked tag, depending on
 * LoginPrefs.
 */
package com.zero.xbzx.module.login.view.profile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zero.xbzx.R;
import com.zero.xbzx.common.mvp.base.BaseViewDelegate;
import com.zero.xbzx.common.util.PhoneUtils;
import com.zero.xbzx.module.login.model.UserLabelTreeNode;
import com.zero.xbzx.module.login.prefs.LoginPrefs;
import com.zero.xbzx.ui.MaterialDialog;
import com.zero.xbzx.ui.flowlayout.FlowLayout;
import com.zero.xbzx.ui.flowlayout.TagAdapter;
import com.zero.xbzx.ui.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TeacherSubjectView extends BaseViewDelegate{

    /**
     * Mirrors the nodes whose selected flag is non-zero: showGrades fills it from the incoming
     * tree and onSelected adds to it or removes from it, and its emptiness decides the next button
     * state.
     */
    private Set<UserLabelTreeNode> selectedNodes = Collections.synchronizedSet(new HashSet<UserLabelTreeNode>());

    private View nextButton;
    /**
     * 是否处于编辑模式
     */
    private boolean editMode;
    private TagFlowLayout smallClassLayout;
    private TagFlowLayout middleClassLayout;
    private TagFlowLayout highClassLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.layout_setting_teacher_subject;
    }

    /**
     * In edit mode the auxiliary tool button reads "保存" and the next button is hidden; otherwise
     * that button is hidden and next is shown.
     */
    public void setupViews(boolean editMode){
        nextButton = findViewById(R.id.btn_setting_user_info_next);
        TextView backButton = (TextView)findViewById(R.id.tv_auxiliary_tool);
        TextView title = (TextView)findViewById(R.id.tv_title);
        this.editMode = editMode;
        if (this.editMode) {
            backButton.setText("保存");
            title.setText("编辑我的科目");
            backButton.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.GONE);

        } else {
            backButton.setVisibility(View.GONE);
            title.setText("选择辅导年级");
            nextButton.setVisibility(View.VISIBLE);

        }

        smallClassLayout = (TagFlowLayout)findViewById(R.id.tag_small_class_layout);
        middleClassLayout = (TagFlowLayout)findViewById(R.id.tag_middle_class_layout);
        highClassLayout = (TagFlowLayout)findViewById(R.id.tag_high_class_layout);
    }

    public void showGrades(UserLabelTreeNode labelNode){
        // Cleared first so that calling this again with a new tree does not keep nodes from the
        // previous one.
        selectedNodes.clear();
        List<UserLabelTreeNode> children = labelNode.getChildren();
        // With no children the method returns before binding any layout, so the three tag areas
        // keep whatever adapter they had.
        if(PhoneUtils.isEmptyList(children)){
            return;
        }
        // Child positions map to layouts in a fixed order: 0 to small, 1 to middle and 2 to high.
        // With two children, for example, only the small and middle layouts are bound, and any
        // child past index 2 is ignored.
        if(children.size() > 0){
            List<UserLabelTreeNode> smallGradeLabels = children.get(0).getChildren();
           if(!PhoneUtils.isEmptyList(smallGradeLabels)){
               for (UserLabelTreeNode label : smallGradeLabels){
                   // Nodes already flagged selected in the tree are picked from the start, so an
                   // edit screen opens showing the teacher's current grades.
                   if (label.getSelected() != 0) {
                       selectedNodes.add(label);
                   }
               }
           }
            bindTags(smallClassLayout, smallGradeLabels);
        }

        if(children.size() > 1){
            List<UserLabelTreeNode> middleGradeLabels = children.get(1).getChildren();
            if(!PhoneUtils.isEmptyList(middleGradeLabels)){
                for (UserLabelTreeNode label : middleGradeLabels){
                    if (label.getSelected() != 0) {
                        selectedNodes.add(label);
                    }
                }
            }
            bindTags(middleClassLayout, middleGradeLabels);
        }
        if(children.size() > 2){
            List<UserLabelTreeNode> highGradeLabels = children.get(2).getChildren();
            if(!PhoneUtils.isEmptyList(highGradeLabels)){
                for (UserLabelTreeNode label : highGradeLabels){
                    if (label.getSelected() != 0) {
                        selectedNodes.add(label);
                    }
                }
            }
            bindTags(highClassLayout, highGradeLabels);
        }
    }

    private void bindTags(TagFlowLayout layout, List<UserLabelTreeNode> labels){
        // Each adapter reads the selected flag from the node itself, so the state that is drawn
        // and the state that is returned always come from the same field.
        layout.setAdapter(new TagAdapter<UserLabelTreeNode>(labels) {
            @Override
            public View getView(FlowLayout parent, int position, UserLabelTreeNode node) {
                return createItemView(parent, position, node);
            }

            public View createItemView(FlowLayout parent, int position, UserLabelTreeNode node) {
                final Context context = getContext();
                TextView view = (TextView)LayoutInflater.from(context).inflate(R.layout.flow_layout_item_grade, smallClassLayout, false);
                String name = node.getLabelName();
                // Selected tags use the "ok" format string, a blue border and the share colour;
                // the others use the "plus" format string and gray styling, and both formats
                // receive the label name.
                if (node.getSelected() != 0) {
                    view.setText(context.getString(R.string.text_subject_label_ok, name));
                    view.setBackgroundResource(R.drawable.shape_blue_stoke_bg);
                    view.setTextColor(context.getResources().getColor(R.color.share_color_default));
                } else {
                    view.setText(context.getString(R.string.text_subject_label_plus, name));
                    view.setBackgroundResource(R.drawable.shape_flow_item_gray_bg);
                    view.setTextColor(context.getResources().getColor(R.color.common_text_gray_color));
                }
                return view;
            }

            @Override
            public void onSelected(int position, View view) {
                super.onSelected(position, view);
                UserLabelTreeNode selectedNode = getItem(position);
                // A tap on a tag that is already picked normally clears it, but in edit mode with
                // the LoginPrefs flag set the handler returns early, leaving the selection
                // unchanged.
                if (selectedNode.getSelected() != 0) {
                    if (editMode && LoginPrefs.isTeacherSubjectModifiable()) {
                        MaterialDialog dialog = new MaterialDialog(getContext());
                        dialog.setTitle("删除科目提示");
                        dialog.setMessage("删除科目会把该科目的测试结果信息全部删除，如再次添加该科目需要重新测试");
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setCancelable(false);
                        // The dialog's only button calls LoginPrefs.disableTeacherSubjectModify
                        // before dismissing; it does not deselect the tag either.
                        dialog.setPositiveButton("知道了", view1 -> {
                            LoginPrefs.disableTeacherSubjectModify();
                            dialog.dismiss();
                        });
                        dialog.show();
                        return;
                    }
                    // Clears the flag on the node and the matching set entry together so that
                    // drawing and getSelectedValues stay consistent.
                    selectedNode.setSelected(0);
                    selectedNodes.remove(selectedNode);
                } else {
                    selectedNode.setSelected(1);
                    selectedNodes.add(selectedNode);
                }
                // The next button is enabled only while at least one grade across all three
                // layouts is picked; the redraw then shows the toggled tag's new style.
                setNextEnabled(!selectedNodes.isEmpty());
                notifyDataChanged();
            }
        });
    }

    /**
     * Returns the label values of the picked nodes in the set's iteration order, which HashSet
     * leaves unspecified.
     */
    public String[] getSelectedValues() {
        ArrayList<String> values = new ArrayList<>();
        for (UserLabelTreeNode node : selectedNodes) {
            values.add(node.getLabelValue());
        }
        return values.toArray(new String[values.size()]);
    }

    private void setNextEnabled(boolean enable) {
        if (enable) {
            nextButton.setEnabled(true);
            nextButton.setBackgroundResource(R.drawable.common_next_btn_bg_enable);

        } else {
            nextButton.setEnabled(false);
            nextButton.setBackgroundResource(R.drawable.common_next_btn_bg_unable);
        }
    }

}
