/*
 * Shows a rating-result row. bind fetches one evaluation for the group through
 * getTeacherEvaluateResult; a non-null result draws its stars, tip and tag chips and starts a
 * second request through getStudentEvaluateResult. showEvaluation draws only for the first
 * response, but for both responses it rebinds the detail link, so the result handled last decides
 * what the detail dialog shows. Two Disposable fields track the requests so that a rebind cancels
 * work started for an earlier message. A null first result hides the link; an error also clears
 * the stars, tip and tags.
 */
package com.zero.xbzx.module.chat.page.adapter.holder;

import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.zero.xbzx.AppInstance;
import com.zero.xbzx.R;
import com.zero.xbzx.api.chat.model.message.AoMessage;
import com.zero.xbzx.api.evaluation.CommentRequestParams;
import com.zero.xbzx.api.evaluation.EvaluationApi;
import com.zero.xbzx.common.log.Logger;
import com.zero.xbzx.common.okhttp.RetrofitHelper;
import com.zero.xbzx.common.okhttp.result.ResultResponse;
import com.zero.xbzx.common.okhttp.result.ResultUtils;
import com.zero.xbzx.module.chat.page.adapter.action.MessageActionListener;
import com.zero.xbzx.module.chat.page.dialog.TeacherEvaluationDialog2;
import com.zero.xbzx.ui.flowlayout.FlowLayout;
import com.zero.xbzx.ui.flowlayout.TagAdapter;
import com.zero.xbzx.ui.flowlayout.TagFlowLayout;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * 老师对学生评论的结果
 */

class StudentEvaluationHolder extends BaseHolder {

    private RatingBar ratingBar;//星级评定
    private TextView ratingTextView;//星级评定对应的文本描述
    private TagFlowLayout tagLayout;
    /**
     * Link that opens the detail dialog, shown only when a request returned a result.
     */
    private TextView teacherEvalView;//查看对方评价

    private Disposable teacherDisposable;
    private Disposable studentDisposable;
    private View rootView;
    private TagAdapter tagAdapter;
    /**
     * Pixel height of the checked_star drawable, applied as the rating bar's height.
     */
    private int starSize;
    /**
     * Dialog from the latest open that had non-null params.
     */
    private TeacherEvaluationDialog2 detailDialog;

    StudentEvaluationHolder(View itemView) {
        super(itemView);

        rootView = itemView;
        ratingBar = itemView.findViewById(R.id.rb_result_level);
        tagLayout = itemView.findViewById(R.id.eveluation_teacher_result);
        teacherEvalView = itemView.findViewById(R.id.show_teacher_evalua);
        ratingTextView = itemView.findViewById(R.id.tv_rb_text_tips);
        initStarSize();
    }

    private void initStarSize() {
        try {
            // If decoding throws, the exception is swallowed and the current starSize (0 on a new
            // holder) is still applied as the height.
            starSize = BitmapFactory.decodeResource(AppInstance.getInstance().getContext().getResources(),
                    R.drawable.checked_star).getHeight();
        } catch (Exception e) {
            e.printStackTrace();
        }
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ratingBar.getLayoutParams();
        params.width = LinearLayout.LayoutParams.WRAP_CONTENT;
        params.height = starSize;
        ratingBar.setLayoutParams(params);
    }

    /**
     * 设置标签，并且标签不可点击
     */
    private void setTags(String[] targs) {
        // A fresh adapter per call makes the chips match exactly the array passed in.
        tagAdapter = new TagAdapter<String>(targs) {

            @Override
            public View getView(FlowLayout parent, int position, String s) {
                return createView(parent, position, s);
            }

            public View createView(FlowLayout parent, int position, String s) {
                TextView textView = (TextView) LayoutInflater.from(AppInstance.getInstance().getContext())
                        .inflate(R.layout.flow_layout_item_common, tagLayout, false);
                textView.setText(s);
                //不可点击
                tagLayout.setClickable(false);
                tagLayout.setFocusable(false);
                tagLayout.setEnabled(false);
                textView.setBackgroundResource(R.drawable.shape_blue_stoke_bg);
                textView.setTextColor(AppInstance.getInstance().getContext().getResources().getColor(R.color.share_color_default));
                return textView;
            }

        };
        tagLayout.setAdapter(tagAdapter);
    }

    @Override
    void bind(final AoMessage data, final MessageActionListener listener, int position) {
        dateView.setVisibility(View.GONE);
        // Only the second request is cancelled here; loadTeacherEvaluate cancels the first itself,
        // so no request from an earlier bind can draw into this row.
        if (studentDisposable != null) {
            studentDisposable.dispose();
            studentDisposable = null;
        }
        loadTeacherEvaluate(data.getGroupId());
    }

    private void loadStudentEvaluate(final String groupId) {
        if (studentDisposable != null) {
            studentDisposable.dispose();
            studentDisposable = null;
        }
        // Network work runs on io, and the callbacks run on the main thread because they touch
        // views.
        studentDisposable = RetrofitHelper.create(EvaluationApi.class)
                .getStudentEvaluateResult(groupId) //远程的
                .subscribeOn(Schedulers.io())
                .flatMap(ResultUtils::processorResult)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(resultResponse -> onStudentEvaluateLoaded(resultResponse),
                        throwable -> onStudentEvaluateError(throwable));
    }

    private void onStudentEvaluateLoaded(ResultResponse response) throws Exception {
        // With isShowTag false, a non-null result only repoints the link's click listener; a null
        // result hides the link.
        if (response.getResult() != null) {
            CommentRequestParams result = (CommentRequestParams) response.getResult();
            showEvaluation(result, false);
            teacherEvalView.setVisibility(View.VISIBLE);
        } else {
            teacherEvalView.setVisibility(View.GONE);
        }
        // The success line is logged even when the result was null.
        Logger.debug("Constraints", "获取评价及评价结果成功");
        studentDisposable = null;
    }

    private void onStudentEvaluateError(Throwable throwable) throws Exception {
        Logger.debugObjects("Constraints", "获取评价及评价结果失败==", throwable.getMessage());
        studentDisposable = null;
    }

    private void loadTeacherEvaluate(final String groupId) {
        if (teacherDisposable != null) {
            teacherDisposable.dispose();
            teacherDisposable = null;
        }

        teacherDisposable = RetrofitHelper.create(EvaluationApi.class)
                .getTeacherEvaluateResult(groupId)
                .subscribeOn(Schedulers.io())
                .flatMap(ResultUtils::processorResult)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(resultResponse -> onTeacherEvaluateLoaded(groupId, resultResponse),
                        throwable -> onTeacherEvaluateError(throwable));
    }

    private void onTeacherEvaluateLoaded(String groupId, ResultResponse response) throws Exception {
        if (response.getResult() != null) {
            teacherEvalView.setVisibility(View.VISIBLE);
            // The second request starts before this result is drawn. Its callback is posted to the
            // main thread, so it runs after showEvaluation below and replaces the listener set
            // there.
            loadStudentEvaluate(groupId);
            CommentRequestParams result = (CommentRequestParams) response.getResult();
            showEvaluation(result, true);
        } else {
            // A null result hides the link but leaves stars and tags from an earlier bind in
            // place.
            teacherEvalView.setVisibility(View.GONE);
        }
        Logger.debug("Constraints", "获取我对老师的评价及评价结果成功");
        teacherDisposable = null;
    }

    /**
     * Logs and clears the stars, tip text and tags a previous bind drew.
     */
    private void onTeacherEvaluateError(Throwable throwable) throws Exception {
        Logger.debugObjects("Constraints", "获取我对老师的评价及评价结果失败==", throwable.getMessage());
        // Rating 0 and empty text reset what a previous bind drew.
        ratingBar.setRating(0);
        ratingTextView.setText("");
        tagLayout.setVisibility(View.GONE);
        teacherEvalView.setVisibility(View.GONE);
        teacherDisposable = null;
    }


    private void showEvaluation(CommentRequestParams teacherRequestParams, boolean isShowTag) {
        // Only the first response draws; the later call passes false and just rebinds the click.
        if (isShowTag) {
            ratingBar.setRating(teacherRequestParams.getStar());
            // Stars 1 to 5 each choose a tip; other values keep the previous text.
            switch (teacherRequestParams.getStar()) {
                case 1:
                    ratingTextView.setText("非常不满意，各方面都差劲");
                    break;
                case 2:
                    ratingTextView.setText("不满意，比较差劲");
                    break;
                case 3:
                    ratingTextView.setText("一般，还需进步");
                    break;
                case 4:
                    ratingTextView.setText("比较满意，稍有不足");
                    break;
                case 5:
                    ratingTextView.setText("非常满意，无可挑剔");
                    break;
            }
            if (!TextUtils.isEmpty(teacherRequestParams.getFeatures())) {
                // split drops trailing empty strings, so the features text "," gives a zero-length
                // array; the area is still shown at 300 pixels with no chips.
                String[] tags = teacherRequestParams.getFeatures().split(",");

                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tagLayout.getLayoutParams();
                // Heights are in pixels: 1–3 tags get 300, 4–5 get 360, and 6 or more get 450. For
                // example, 5 tags give 360.
                if (tags.length > 3 && tags.length <= 5) {
                    params.height = 360;
                } else if (tags.length > 5) {
                    params.height = 450;
                } else {
                    params.height = 300;
                }

                tagLayout.setLayoutParams(params);

                tagLayout.setVisibility(View.VISIBLE);
                setTags(tags);
            } else {
                tagLayout.setVisibility(View.GONE);
            }
        }

        // The listener captures these params; the next call to this method replaces it.
        teacherEvalView.setOnClickListener(view -> openDetailDialog(teacherRequestParams,view));
    }

    private void openDetailDialog(CommentRequestParams teacherRequestParams,View v) {

        // Built on each open from the params passed to this call.
        if (teacherRequestParams != null) {
            // With null params no dialog is built, and show() reopens the one from an earlier
            // call.
            detailDialog = new TeacherEvaluationDialog2(rootView.getContext(), teacherRequestParams);
        }
        detailDialog.show();
    }

}
