/*
 * Lets the user pick a school stage and then one or more subjects under it, keeping every pick
 * across stages until the user clicks it off. showDegrees fills the stage tags. Tapping a stage
 * sets selectedDegree and calls showSubjects, which builds a new subject adapter for that stage's
 * children. Subject taps toggle values in selectedSubjects, a map from stage value to subject
 * values, and enable the next button only while the map is non-empty. The two getters then read
 * that map, so initView must run first to create it and look up the views.
 */
package com.zero.xbzx.module.login.view.profile;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zero.xbzx.AppInstance;
import com.zero.xbzx.R;
import com.zero.xbzx.common.mvp.base.BaseViewDelegate;
import com.zero.xbzx.module.login.model.UserLabelTreeNode;
import com.zero.xbzx.ui.flowlayout.FlowLayout;
import com.zero.xbzx.ui.flowlayout.TagAdapter;
import com.zero.xbzx.ui.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 选择年级和科目
 */
public class GradeSubjectView extends BaseViewDelegate implements DegreeView {
    /**
     * Stage whose subjects are on screen; onSelected sets it before calling showSubjects, and the
     * subject adapter reads its label value as the map key, so it is never read while still null.
     */
    private UserLabelTreeNode selectedDegree;
    /**
     * Stage label value to the subject values picked under it; onSelected drops a key once its
     * list empties, so every key present has at least one subject.
     */
    private HashMap<String, ArrayList<String>> selectedSubjects;
    /**
     * Position of the highlighted stage tag, -1 while none is picked, so no tag draws as chosen on
     * first display.
     */
    private int degreeIndex = -1;
    private int subjectIndex = -1;
    /**
     * Held in fields so the tap handlers can call notifyDataChanged and have every tag redrawn
     * with the new selection state.
     */
    private TagAdapter degreeAdapter;
    private TagAdapter subjectAdapter;
    private TextView chooseSubjectTips;
    /**
     * Enabled or disabled through setNextEnabled after each subject tap.
     */
    private View nextButton;
    private ArrayList<String> pendingSubjects;

    @Override
    protected int getLayoutId() {
        return R.layout.layout_setting_grade_and_subject_back;
    }

    /**
     * Must be called before showDegrees, because it creates the map and finds the tip view and
     * next button that the tag handlers use.
     */
    public void initView() {
        ((TextView)findViewById(R.id.tv_title)).setText("完善信息");
        TextView textView_1 = (TextView)findViewById(R.id.tv_tips_text_one);
        TextView textView_1s = (TextView)findViewById(R.id.tv_tips_text_one_);
        TextView textView_2 = (TextView)findViewById(R.id.tv_tips_text_two);
        textView_1.setText(R.string.text_user_info_tips1);
        textView_1s.setText(R.string.text_user_info_tips1_);
        textView_2.setText(R.string.text_user_info_tips2);
        chooseSubjectTips = (TextView)findViewById(R.id.tv_choose_subject_under);
        nextButton = findViewById(R.id.btn_setting_user_info_next);
        selectedSubjects = new HashMap<>();
        pendingSubjects = new ArrayList<>();

    }

    /**
     * 显示学段
     */
    public void showDegrees(UserLabelTreeNode labelNode) {
        // Each child of the given node becomes one stage tag, and each stage's own children are
        // the subjects listed once it is tapped.
        List<UserLabelTreeNode> degrees = labelNode.getChildren();
        TagFlowLayout degreeLayout = (TagFlowLayout) findViewById(R.id.tag_user_degree_layout);
        degreeAdapter = new TagAdapter<UserLabelTreeNode>(degrees) {
            @Override
            public View getView(FlowLayout parent, int position, UserLabelTreeNode node) {
                return createItemView(parent, position, node);
            }

            public View createItemView(FlowLayout parent, int position, UserLabelTreeNode node) {
                // Inflated with the flow layout as parent for layout params but not attached, so
                // TagFlowLayout can add the returned view itself.
                View view = LayoutInflater.from(AppInstance.getInstance().getContext()).inflate(R.layout.flow_layout_item_degree, degreeLayout, false);
                TextView textView = (TextView) view.findViewById(R.id.tv_flow_item_degree);
                textView.setText(node.getLabelName());
                View relativeLayout = view.findViewById(R.id.rl_flow_item_degree);
                // The chosen or unchosen background depends only on degreeIndex, which is why
                // onSelected updates it before asking for a redraw.
                if (degreeIndex == position) {
                    relativeLayout.setBackgroundResource(R.drawable.shape_tutor_identity_chosen_bg);
                } else {
                    relativeLayout.setBackgroundResource(R.drawable.shape_tutor_identity_unchosen_bg);
                }
                ImageView imageView = (ImageView) view.findViewById(R.id.iv_flow_item_degree);
                // The icon is chosen by the node's label value; a value outside these six cases
                // leaves the image as the inflated layout sets it.
                switch (node.getLabelValue()) {
                    case "211":
                        imageView.setImageResource(R.drawable.icon_degree_primary);
                        break;
                    case "212":
                        imageView.setImageResource(R.drawable.icon_degree_junior);
                        break;
                    case "213":
                        imageView.setImageResource(R.drawable.icon_degree_senior);
                        break;
                    case "214":
                        imageView.setImageResource(R.drawable.icon_degree_college);
                        break;
                    case "215":
                        imageView.setImageResource(R.drawable.icon_degree_graduate);
                        break;
                    case "216":
                        imageView.setImageResource(R.drawable.icon_degree_phd);
                        break;
                }
                return view;
            }

            @Override
            public void onSelected(int position, View view) {
                super.onSelected(position, view);

                // Tapping the stage that is already highlighted does nothing, so its subject list
                // is not rebuilt and nothing is cleared.
                if (degreeIndex != position) {
                    degreeIndex = position;
                    degreeAdapter.notifyDataChanged();
                    selectedDegree = degrees.get(position);
                    List<UserLabelTreeNode> subjects = selectedDegree.getChildren();
                    subjectIndex = -1;

                    // Only the subject tags are replaced; picks made under an earlier stage stay
                    // in selectedSubjects and still count toward the next button and the getters.
                    showSubjects(subjects);
                }

            }
        };
        degreeLayout.setAdapter(degreeAdapter);
    }

    private void showSubjects(final List<UserLabelTreeNode> subjects) {
        // Hides the select-all hint and shows a prompt of "选择" followed by the tapped stage's name
        // above the subject tags.
        findViewById(R.id.tv_select_all_grade).setVisibility(View.GONE);

        chooseSubjectTips.setVisibility(View.VISIBLE);
        String tips = "选择" + selectedDegree.getLabelName();
        chooseSubjectTips.setText(tips);

        TagFlowLayout subjectLayout = (TagFlowLayout) findViewById(R.id.tag_subject_layout);
        subjectAdapter = new TagAdapter<UserLabelTreeNode>(subjects) {
            @Override
            public View getView(FlowLayout parent, int position, UserLabelTreeNode node) {
                return createItemView(parent, position, node);
            }

            public View createItemView(FlowLayout parent, int position, UserLabelTreeNode node) {
                View view = LayoutInflater.from(AppInstance.getInstance().getContext()).inflate(R.layout.flow_layout_item_grade, subjectLayout, false);
                TextView textView = (TextView) view;
                textView.setText(node.getLabelName());

                String subjectValue = node.getLabelValue();
                String degreeValue = selectedDegree.getLabelValue();
                // A subject draws as chosen only if its value is in the list stored under the
                // current stage, so the same subject value under another stage is not highlighted
                // here.
                ArrayList<String> subjects = selectedSubjects.get(degreeValue);
                if (subjects != null && subjects.contains(subjectValue)) {
                    view.setBackgroundResource(R.drawable.shape_blue_stoke_bg);
                    textView.setTextColor(getContext().getResources().getColor(R.color.colorPrimaryDark));
                } else {
                    view.setBackgroundResource(R.drawable.shape_flow_item_gray_bg);
                    textView.setTextColor(getContext().getResources().getColor(R.color.common_text_gray_color));
                }
                return view;
            }

            @Override
            public void onSelected(int position, View view) {
                super.onSelected(position, view);
                // Toggles the tapped subject under the current stage. For example, with {A:[x]},
                // tapping x again removes it and then drops key A, giving {}; tapping y instead
                // gives {A:[x,y]}; and tapping x under stage B, which has no key yet, adds B:[x].
                String degreeValue = selectedDegree.getLabelValue();
                ArrayList<String> subjectValues = selectedSubjects.get(degreeValue);
                UserLabelTreeNode treeNode = subjects.get(position);
                String subjectValue = treeNode.getLabelValue();
                if (subjectValues != null) {
                    if (subjectValues.contains(subjectValue)) {
                        subjectValues.remove(subjectValue);
                        // Removing a stage once its list is empty is what lets the emptiness check
                        // below mean that no subject is picked under any stage.
                        if (subjectValues.isEmpty()) {
                            selectedSubjects.remove(degreeValue);
                        }
                    } else {
                        subjectValues.add(subjectValue);
                    }
                } else {
                    ArrayList<String> list = new ArrayList<>();
                    list.add(subjectValue);
                    selectedSubjects.put(degreeValue, list);
                }
                // Redraws every subject tag, because createItemView reads the map to decide each
                // tag's colours.
                subjectAdapter.notifyDataChanged();
                // The button state follows the whole map, so clearing all picks under the current
                // stage still leaves it enabled if another stage has subjects.
                if (selectedSubjects.isEmpty()) {
                    setNextEnabled(false);
                } else {
                    setNextEnabled(true);
                }
            }
        };
        subjectLayout.setAdapter(subjectAdapter);
    }

    /**
     * Flattens every stage's list into one array; with {A:[x,y], B:[z]} it returns x, y, z, with
     * the stages in HashMap iteration order, which is unspecified.
     */
    public String[] getSelectedSubjectValues() {
        ArrayList<String> list = new ArrayList<>();
        Set<Map.Entry<String, ArrayList<String>>> entries = selectedSubjects.entrySet();
        for (Map.Entry<String, ArrayList<String>> entry : entries) {
            ArrayList<String> value = entry.getValue();
            list.addAll(value);
        }
        return list.toArray(new String[0]);
    }

    /**
     * Returns only the map keys, so a stage that was tapped but has no subjects picked is left
     * out, and the order is HashMap iteration order.
     */
    public String[] getSelectedDegreeValues() {
        ArrayList<String> list = new ArrayList<>();
        Set<Map.Entry<String, ArrayList<String>>> entries = selectedSubjects.entrySet();
        for (Map.Entry<String, ArrayList<String>> entry : entries) {
            String key = entry.getKey();
            list.add(key);
        }
        return list.toArray(new String[0]);
    }

    /**
     * Pairs the enabled flag with the matching background so the look of the button always agrees
     * with whether it can be clicked.
     */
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
