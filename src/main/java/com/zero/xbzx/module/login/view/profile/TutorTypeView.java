/*
 * Shows the available tutor identities as tags in a flow layout and lets the user choose exactly
 * one of them. showTutors builds an adapter whose tag styling depends on selectedPosition, and a
 * tap updates that position, stores the matching bean and enables the next button.
 * getSelectedTutor then returns the chosen bean to the caller.
 */
package com.zero.xbzx.module.login.view.profile;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zero.xbzx.R;
import com.zero.xbzx.common.mvp.base.BaseViewDelegate;
import com.zero.xbzx.common.util.PhoneUtils;
import com.zero.xbzx.module.login.model.TutorBean;
import com.zero.xbzx.ui.flowlayout.FlowLayout;
import com.zero.xbzx.ui.flowlayout.TagAdapter;
import com.zero.xbzx.ui.flowlayout.TagFlowLayout;

import java.util.ArrayList;

public class TutorTypeView extends BaseViewDelegate{

    private TutorBean selectedTutor;
    /**
     * -1 means nothing is chosen yet, so every tag starts with the gray text and the unchecked
     * icon.
     */
    private int selectedPosition = -1;
    private TagAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.layout_setting_tutor_type;
    }

    public void initView() {
        findViewById(R.id.iv_navigate_icon).setVisibility(View.GONE);
        findViewById(R.id.tv_auxiliary_tool).setVisibility(View.GONE);
        ((TextView)findViewById(R.id.tv_title)).setText("身份选择");
    }

    public void showTutors(ArrayList<TutorBean> tutors){

        TagFlowLayout tagLayout = (TagFlowLayout)findViewById(R.id.tag_tutor_type_layout);
        adapter = new TagAdapter<TutorBean>(tutors) {
            @Override
            public View getView(FlowLayout parent, int position, TutorBean bean) {
                return createItemView(parent, position, bean);
            }

            public View createItemView(FlowLayout parent, int position, TutorBean bean) {
                View view =  LayoutInflater.from(getContext()).inflate(R.layout.flow_layout_item_tutor_type,tagLayout,false);
                TextView tvName = view.findViewById(R.id.tv_flow_item_tutor);
                // Each tag's label is "我是" followed by the bean's name.
                tvName.setText("我是"+bean.getName());
                ImageView iconView = view.findViewById(R.id.iv_flow_item_tutor);
                // The chosen tag loads the bean's checked image and the others load the unchecked
                // one, each through Glide; an empty image string skips loading, leaving the icon
                // as the layout defines it.
                if(selectedPosition == position){
                    tvName.setTextColor(getContext().getResources().getColor(R.color.colorPrimaryDark));
                    if(!PhoneUtils.isEmpty(bean.getChecked())){
                        Glide.with(getContext())
                                .load(bean.getChecked())
                                .into(iconView);
                    }
                }else {
                    tvName.setTextColor(getContext().getResources().getColor(R.color.common_text_gray_color));
                    if(!PhoneUtils.isEmpty(bean.getUnchecked())){
                        Glide.with(getContext())
                                .load(bean.getUnchecked())
                                .into(iconView);
                    }
                }
                return view;
            }

            @Override
            public void onSelected(int position, View view) {
                super.onSelected(position, view);

                // Re-tapping the current tag does nothing. The first tap enables the next button,
                // and nothing here disables it again, so a tutor stays chosen from then on.
                if (selectedPosition != position) {
                    selectedPosition = position;
                    adapter.notifyDataChanged();

                    selectedTutor = tutors.get(position);
                    TextView clickBtn = (TextView)findViewById(R.id.btn_setting_tutor_type_next);
                    clickBtn.setBackgroundResource(R.drawable.common_next_btn_bg_enable);
                    clickBtn.setEnabled(true);
                }
            }
        };
        tagLayout.setAdapter(adapter);
    }

    /**
     * Returns null until a tag has been tapped after showTutors.
     */
    public TutorBean getSelectedTutor(){
       return selectedTutor;
    }
}
