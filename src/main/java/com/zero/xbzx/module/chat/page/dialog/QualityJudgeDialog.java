/*
 * Shows a dialog anchored to the bottom of the screen that collects a right/wrong judgement, a
 * star rating and chosen label tags, then hands the filled QualityJudgeParams to an
 * OnCompleteListener. Label lists come from one EvaluationApi request, and the result is cached in
 * tagsResult. The radio group chooses which of the two cached lists, good or bad, is bound to the
 * flow layout, and every rebinding clears selectedPraises. Tag taps toggle entries in
 * selectedPraises, which submit joins into the features string. Dismissing the dialog disposes any
 * label request still in flight.
 */
package com.zero.xbzx.module.chat.page.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.zero.xbzx.AppInstance;
import com.zero.xbzx.R;
import com.zero.xbzx.api.evaluation.CommentTagsResult;
import com.zero.xbzx.api.evaluation.EvaluationApi;
import com.zero.xbzx.api.evaluation.PraiseInfo;
import com.zero.xbzx.api.question.model.QualityJudgeParams;
import com.zero.xbzx.common.log.Logger;
import com.zero.xbzx.common.okhttp.RetrofitHelper;
import com.zero.xbzx.common.okhttp.result.ResultResponse;
import com.zero.xbzx.common.okhttp.result.ResultUtils;
import com.zero.xbzx.ui.UIToast;
import com.zero.xbzx.ui.flowlayout.FlowLayout;
import com.zero.xbzx.ui.flowlayout.TagAdapter;
import com.zero.xbzx.ui.flowlayout.TagFlowLayout;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class QualityJudgeDialog extends Dialog {
    /**
     * Handle of the pending label request. It is non-null only while a fetch is running, which
     * keeps loadLabels from starting a second one.
     */
    private Disposable requestDisposable;
    private TagFlowLayout labelLayout;
    private EditText otherReasonEdit;
    private RatingBar ratingBar;
    private TagAdapter tagAdapter;
    /**
     * Label lists from the server. This is null until the first successful fetch; after that,
     * radio changes rebind from it without a new request.
     */
    private CommentTagsResult tagsResult;
    private TextView tipsLabel;
    private LinearLayout judgeRightLayout;
    private OnCompleteListener completeListener;
    /**
     * Tags toggled on in the list currently shown. It is cleared whenever a list is rebound, so
     * selections never carry over between the right and wrong lists.
     */
    private List<PraiseInfo> selectedPraises = new ArrayList<>();
    /**
     * True for the 'right' choice. It decides which tag list is bound and which star and praise
     * values submit writes. It starts true to match the good list bound in onCreate.
     */
    private boolean isPositive = true;
    private QualityJudgeParams judgeParams = new QualityJudgeParams();

    public QualityJudgeDialog(@NonNull Context context, String groupId) {
        super(context, R.style.DialogMenu);
        setContentView(getLayoutInflater().inflate(R.layout.dialog_quality_judge_layout, null),
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);
        }

        // The praise flag starts at 1 (positive); submit overwrites it from isPositive.
        judgeParams.setIsPraise(1);
        judgeParams.setGroupId(groupId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RadioGroup judgeResultLayout = (RadioGroup) findViewById(R.id.rg_judge_result);
        judgeRightLayout = (LinearLayout) findViewById(R.id.layout_judge_right);
        ratingBar = (RatingBar) findViewById(R.id.rb_level);
        tipsLabel = (TextView) findViewById(R.id.tv_label_tips);
        labelLayout = (TagFlowLayout) findViewById(R.id.layout_evaluation_label);
        otherReasonEdit = (EditText) findViewById(R.id.et_wrong_other_reason);
        // This must run after ratingBar is looked up, because it rewrites that view's layout
        // params.
        adjustRatingHeight();

        findViewById(R.id.btn_ok).setOnClickListener(v -> {
            submit(v);
        });

        setOnDismissListener(dialog -> {
            handleDismiss(dialog);
        });

        judgeResultLayout.setOnCheckedChangeListener((group, checkedId) -> {
            handleJudgeChange(group, checkedId);
        });

        // The good list is bound at once only when labels are already cached. Otherwise they are
        // fetched, and handleLabelsResult binds the list for the current mode.
        if (tagsResult == null) {
            loadLabels();
        } else {
            bindTags(tagsResult.getGoodPraise());
        }
    }

    /**
     * This only acts when a listener is set; without one, the tap changes nothing and the dialog
     * stays open. Stars are the truncated rating in 'right' mode and 0 in 'wrong' mode, e.g. 3.5
     * becomes 3; the praise flag is 1 or 2.
     */
    private void submit(View view) {
        if (completeListener != null) {
            judgeParams.setStar(isPositive ? (int) ratingBar.getRating() : 0);
            judgeParams.setIsPraise(isPositive ? 1 : 2);
            // At least one tag is required. The toast is shown, features are reset, and the dialog
            // stays open for another pick.
            if (selectedPraises.isEmpty()) {
                UIToast.show("请选择评价标签！");
                judgeParams.setFeatures("");
                return;
            }
            // The tag texts are joined with commas, e.g. tags A, B and C give "A,B,C".
            String features = "";
            for (int i = 0; i < selectedPraises.size(); i++) {
                if (i == 0) {
                    features += selectedPraises.get(0).getPraise();
                } else {
                    features += ("," + selectedPraises.get(i).getPraise());
                }
            }
            judgeParams.setFeatures(features);
            Logger.debugObjects("nemo", "select features==", judgeParams.getFeatures());


            // The free-text reason is read only in 'wrong' mode, where the reason box is visible.
            if (!isPositive) {
                judgeParams.setRemark(otherReasonEdit.getText().toString().trim());
            }
            // The listener gets the same judgeParams instance. dismiss then closes the dialog,
            // which also runs handleDismiss.
            completeListener.onComplete(judgeParams);
            dismiss();
        }
    }

    /**
     * This runs on every dismissal, from submit or otherwise, so a pending label fetch is disposed
     * with the dialog.
     */
    private void handleDismiss(DialogInterface dialog) {
        cancelRequest();
    }

    /**
     * 'Wrong' hides the rating area and shows the reason box with the bad list; 'right' does the
     * reverse with the good list. isPositive is set before loadLabels, so if a fetch is still
     * needed, handleLabelsResult binds the matching list.
     */
    private void handleJudgeChange(RadioGroup group, int checkedId) {
        if (checkedId == R.id.rb_judge_wrong) {
            judgeRightLayout.setVisibility(View.GONE);
            tipsLabel.setText("不正确的原因");
            otherReasonEdit.setVisibility(View.VISIBLE);
            isPositive = false;

            if (tagsResult == null) {
                loadLabels();
            } else {
                bindTags(tagsResult.getBadPraise());
            }
        } else if (checkedId == R.id.rb_judge_right) {
            isPositive = true;
            judgeRightLayout.setVisibility(View.VISIBLE);
            otherReasonEdit.setVisibility(View.GONE);
            tipsLabel.setText("视频中是否做到以下规范");

            if (tagsResult == null) {
                loadLabels();
            } else {
                bindTags(tagsResult.getGoodPraise());
            }
        }
    }

    /**
     * Sets the rating bar's height to the checked-star bitmap's height and its width to wrap
     * content. If decoding throws, the height stays 0. The cast requires the bar's parent to be a
     * LinearLayout.
     */
    private void adjustRatingHeight() {
        //调整星级的高度
        int ratingHeight = 0;
        try {
            Bitmap checkedBitmap = BitmapFactory.decodeResource(AppInstance.getInstance().getContext().getResources(), R.drawable.checked_star);
            ratingHeight = checkedBitmap.getHeight();
        } catch (Exception e) {
            e.printStackTrace();
        }

        //修改评分条的宽高
        LinearLayout.LayoutParams layoutParams = ((LinearLayout.LayoutParams) ratingBar.getLayoutParams());
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.height = ratingHeight;
        ratingBar.setLayoutParams(layoutParams);
    }

    /**
     * Clears the selection before building a new adapter over the given list, so old picks cannot
     * match the new items.
     */
    private void bindTags(final List<PraiseInfo> praises) {
        selectedPraises.clear();
        tagAdapter = new TagAdapter<PraiseInfo>(praises) {
            @Override
            public View getView(FlowLayout parent, int position, PraiseInfo praiseInfo) {
                return createView(parent, position, praiseInfo);
            }

            public View createView(FlowLayout parent, int position, PraiseInfo s) {
                View view = LayoutInflater.from(AppInstance.getInstance().getContext()).inflate(R.layout.flow_layout_quality_test_item, labelLayout, false);
                TextView labelView = (TextView) view.findViewById(R.id.tv_label);
                labelView.setText(s.getPraise());

                // Selection is tested with contains, so PraiseInfo equality decides it. The result
                // chooses between the blue and gray backgrounds and between the selected and
                // normal mark icons.
                boolean isSelected = selectedPraises.contains(praises.get(position));
                int bgRes = isSelected ? R.drawable.shape_quality_evaluate_blue_bg : R.drawable.shape_quality_evaluate_gray_bg;
                view.setBackgroundResource(bgRes);
                ImageView ivLabelMark = (ImageView) view.findViewById(R.id.iv_label_mark);
                int iconRes = isSelected ? R.drawable.ic_quality_evaluate_sel : R.drawable.ic_quality_evaluate_nor;
                ivLabelMark.setImageResource(iconRes);

                return view;
            }

            // Each tap toggles the item in selectedPraises, then redraws all tags so their look
            // follows the list.
            @Override
            public void onSelected(int position, View view) {
                super.onSelected(position, view);
                PraiseInfo praiseInfo = praises.get(position);
                if (selectedPraises.contains(praiseInfo)) {
                    selectedPraises.remove(praiseInfo);
                } else {
                    selectedPraises.add(praiseInfo);
                }
                tagAdapter.notifyDataChanged();

            }
        };

        labelLayout.setAdapter(tagAdapter);
    }

    /**
     * The fetch starts only when none is running. It runs on the io scheduler, the response passes
     * through ResultUtils.processorResult, and the outcome is delivered on the main thread.
     */
    private void loadLabels() {
        //加载评价标签
        if (requestDisposable == null) {
            requestDisposable = RetrofitHelper.create(EvaluationApi.class)
                    .getJudgeLabelList()
                    .subscribeOn(Schedulers.io())
                    .flatMap(ResultUtils::processorResult)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(resultResponse -> {
                        handleLabelsResult(resultResponse);
                    }, throwable -> {
                        handleLabelsError(throwable);
                    });
        }
    }

    /**
     * Caches the result and binds the list for the current mode. The handle is cleared either way,
     * so when no result arrived, tagsResult stays null and the next radio change fetches again.
     */
    private void handleLabelsResult(ResultResponse resultResponse) throws Exception {
        if (resultResponse.getResult() != null) {
            selectedPraises.clear();
            tagsResult = (CommentTagsResult) resultResponse.getResult();
            bindTags(isPositive ? tagsResult.getGoodPraise() : tagsResult.getBadPraise());
        }
        requestDisposable = null;
    }

    /**
     * Clearing the handle lets the next radio change retry the fetch; the failure is only logged.
     */
    private void handleLabelsError(Throwable throwable) throws Exception {
        requestDisposable = null;
        Logger.debugObjects("Constraints", "获取评价标签失败==", throwable.getMessage());
    }

    /**
     * Does nothing when no request is pending.
     */
    private void cancelRequest() {
        if (requestDisposable != null) {
            requestDisposable.dispose();
            requestDisposable = null;
        }
    }

    /**
     * This must be set before the user confirms, because submit does nothing without it.
     */
    public void setOnCompleteListener(OnCompleteListener listener) {
        completeListener = listener;
    }

    /**
     * Called once, with the filled params, when the user submits with at least one tag chosen.
     */
    public interface OnCompleteListener {
        void onComplete(QualityJudgeParams judgeParams);
    }
}
