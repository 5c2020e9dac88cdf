/*
 * Shows one refund appeal read-only: initView binds the views in four groups (status with step
 * bar, group header, reason with up to three pictures, order info), filling each group right after
 * its views are found. Every value comes from the AoStudentAppeal passed in, and nothing is kept
 * after initView returns except the view references. Tapping a picture opens ImagePreviewActivity
 * with the whole picture list and the index of the tapped one.
 */
package com.zero.xbzx.module.refund.appeal;

import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zero.xbzx.R;
import com.zero.xbzx.api.refunk.AoStudentAppeal;
import com.zero.xbzx.app.AppConfig;
import com.zero.xbzx.common.activity.ActivityStack;
import com.zero.xbzx.common.glide.ImageLoader;
import com.zero.xbzx.common.mvp.base.BaseViewDelegate;
import com.zero.xbzx.common.util.DateUtils2;
import com.zero.xbzx.module.common.presenter.ImagePreviewActivity;
import com.zero.xbzx.ui.stepview.HorizontalStepView;
import com.zero.xbzx.ui.stepview.bean.StepBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RefundDetailActivity extends BaseViewDelegate {
    private TextView statusView;
    private HorizontalStepView stepView;
    private TextView resultView;
    private ImageView groupAvatar;
    private TextView groupName;
    //退款信息
    private TextView reasonView, descView;
    private ImageView pic1View, pic2View, pic3View;
    //订单
    private TextView serviceNumberView, createTimeView, purseWayView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_service_bill_detail;
    }

    /**
     * Each show method only touches the views found just above its call, so a group's lookups must
     * stay ahead of its show call.
     */
    public void initView(AoStudentAppeal groupAppeal) {
        ((TextView) findViewById(R.id.tv_title)).setText("服务单详情");
        statusView = (TextView) findViewById(R.id.tv_refund_result);
        stepView = (HorizontalStepView) findViewById(R.id.view_step);
        resultView = (TextView) findViewById(R.id.tv_refund_result_des);
        showStatus(groupAppeal);

        groupAvatar = (ImageView) findViewById(R.id.iv_group_avatar);
        groupName = (TextView) findViewById(R.id.tv_group_name);
        showGroup(groupAppeal);

        reasonView = (TextView) findViewById(R.id.tv_refund_reason);
        descView = (TextView) findViewById(R.id.tv_refund_des);
        pic1View = (ImageView) findViewById(R.id.iv_refund_pic_1);
        pic2View = (ImageView) findViewById(R.id.iv_refund_pic_2);
        pic3View = (ImageView) findViewById(R.id.iv_refund_pic_3);
        showPics(groupAppeal);

        serviceNumberView = (TextView) findViewById(R.id.tv_service_number);
        createTimeView = (TextView) findViewById(R.id.tv_create_time);
        purseWayView = (TextView) findViewById(R.id.tv_refund_purse_way);
        showOrderInfo(groupAppeal);
    }

    private void showStatus(AoStudentAppeal groupAppeal) {
        // The status description fills the header, and also the result line when no result text
        // exists.
        statusView.setText(groupAppeal.getStatusDes());
        showSteps(groupAppeal.getStatus());
        if (TextUtils.isEmpty(groupAppeal.getResult())) {
            resultView.setText(groupAppeal.getStatusDes());
        } else {
            resultView.setText(groupAppeal.getResult());
        }
    }

    //退款状态stepview显示
    private void showSteps(int status) {
        // Three steps are marked done by status: 0 marks only the first, 1 the first two, 2 or
        // more all three, and a negative status marks none. Example: status 1 gives 1, 1, -1.
        List<StepBean> stepBeanList = new ArrayList<>();
        StepBean stepBean0 = new StepBean("提交申请", status >= 0 ? 1 : -1);
        StepBean stepBean1 = new StepBean("人工审核中", status >= 1 ? 1 : -1);
        StepBean stepBean2 = new StepBean("审核完毕", status > 1 ? 1 : -1);
        stepBeanList.add(stepBean0);
        stepBeanList.add(stepBean1);
        stepBeanList.add(stepBean2);
        // Completed and uncompleted lines and texts are both set to white, so progress is shown by
        // the complete and un-complete icons.
        stepView
                .setStepViewTexts(stepBeanList)
                .setTextSize(12)
                .setStepsViewIndicatorCompletedLineColor(ContextCompat.getColor(getContext(), android.R.color.white))
                .setStepsViewIndicatorUnCompletedLineColor(ContextCompat.getColor(getContext(), R.color.white))
                .setStepViewComplectedTextColor(ContextCompat.getColor(getContext(), android.R.color.white))
                .setStepViewUnComplectedTextColor(ContextCompat.getColor(getContext(), R.color.white))
                .setStepsViewIndicatorCompleteIcon(ContextCompat.getDrawable(getContext(), R.drawable.ic_step_complete))
                .setStepsViewIndicatorDefaultIcon(ContextCompat.getDrawable(getContext(), R.drawable.ic_step_un_complete))
                .setStepsViewIndicatorAttentionIcon(ContextCompat.getDrawable(getContext(), R.drawable.ic_step_un_complete));
    }

    private void showGroup(AoStudentAppeal groupAppeal) {
        // Without a group the avatar and name keep whatever the layout defines.
        if (groupAppeal.getAoGroup() != null) {
            ImageLoader.with(getContext())
                    .load(groupAppeal.getAoGroup().getGroupAvatar())
                    .placeholder(AppConfig.getLauncherIconRes())
                    .into(groupAvatar);
            groupName.setText(groupAppeal.getAoGroup().getGroupName());
        }
    }

    private void showPics(AoStudentAppeal groupAppeal) {
        reasonView.setText(getContext().getString(R.string.refund_manager_refund_reason, groupAppeal.getReason()));
        descView.setText(getContext().getString(R.string.refund_manager_refund_des, groupAppeal.getDetails()));
        // With no picture array all three slots are hidden and no click handlers are set.
        if (groupAppeal.getPics() == null) {
            pic1View.setVisibility(View.GONE);
            pic2View.setVisibility(View.GONE);
            pic3View.setVisibility(View.GONE);
            return;
        }

        // picList wraps the full array, so the preview can page through every picture even though
        // only the first three get slots here.
        final List<String> picList = Arrays.asList(groupAppeal.getPics());
        // Each slot is visible only when the array is long enough to reach it; example: two
        // pictures show slots one and two and hide the third.
        pic1View.setVisibility(groupAppeal.getPics().length > 0 ? View.VISIBLE : View.GONE);
        pic2View.setVisibility(groupAppeal.getPics().length > 1 ? View.VISIBLE : View.GONE);
        pic3View.setVisibility(groupAppeal.getPics().length > 2 ? View.VISIBLE : View.GONE);
        if (groupAppeal.getPics().length > 0) {
            ImageLoader.with(getContext()).load(groupAppeal.getPics()[0]).placeholder(AppConfig.getLauncherIconRes()).into(pic1View);
            pic1View.setOnClickListener(view -> {
                onPic1Click(picList, view);
            });
        }
        if (groupAppeal.getPics().length > 1) {
            ImageLoader.with(getContext()).load(groupAppeal.getPics()[1]).placeholder(AppConfig.getLauncherIconRes()).into(pic2View);
            pic2View.setOnClickListener(view -> {
                onPic2Click(picList, view);
            });
        }
        if (groupAppeal.getPics().length > 2) {
            ImageLoader.with(getContext()).load(groupAppeal.getPics()[2]).placeholder(AppConfig.getLauncherIconRes()).into(pic3View);
            pic3View.setOnClickListener(view -> {
                onPic3Click(picList, view);
            });
        }
    }

    private void onPic1Click(List<String> picList, View view) {
        openImagePreview(picList, 0);
    }

    private void onPic2Click(List<String> picList, View view) {
        openImagePreview(picList, 1);
    }

    private void onPic3Click(List<String> picList, View view) {
        openImagePreview(picList, 2);
    }

    private void openImagePreview(List<String> picList, int selectIndex) {
        Intent intent = new Intent(getContext(), ImagePreviewActivity.class);
        // The list is copied into an ArrayList so it can be put in the intent as a serializable
        // extra; the tapped index goes in as select_index.
        intent.putExtra("image_urls", new ArrayList<>(picList));
        intent.putExtra("select_index", selectIndex);
        getContext().startActivity(intent);
        // The transition is applied to the activity on top of the stack, right after the preview
        // is started.
        ActivityStack.getInstance().getTopActivity().overridePendingTransition(R.anim.fade_scale_in, R.anim.fade_out);
    }

    private void showOrderInfo(AoStudentAppeal groupAppeal) {
        serviceNumberView.setText(getContext().getString(R.string.refund_manager_refund_number, groupAppeal.getServiceno()));
        // The creation time is formatted with DateUtils2 before being put into the string
        // resource.
        createTimeView.setText(getContext().getString(R.string.refund_manager_refund_create_time, DateUtils2.formatDate(groupAppeal.getCreateTime())));
        // The refund way line is hidden when the action is empty, otherwise it shows the action
        // text as is.
        if (TextUtils.isEmpty(groupAppeal.getAction())) {
            purseWayView.setVisibility(View.GONE);
        } else {
            purseWayView.setText(groupAppeal.getAction());
        }
    }

}
