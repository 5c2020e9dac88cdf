/*
 * Shows, in a read-only dialog at the bottom of the screen, a student evaluation fetched by
 * comment id: a disabled star bar, a text for the star level and the comma-separated features as
 * tags. The request starts in the constructor, before onCreate looks up the views. handleResult
 * then applies the result on the main thread through showResult. requestDisposable tracks the
 * request so the exit button can dispose it.
 */
package com.zero.xbzx.module.chat.page.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.zero.xbzx.AppInstance;
import com.zero.xbzx.R;
import com.zero.xbzx.api.evaluation.CommentRequestParams;
import com.zero.xbzx.api.evaluation.EvaluationApi;
import com.zero.xbzx.common.log.Logger;
import com.zero.xbzx.common.okhttp.RetrofitHelper;
import com.zero.xbzx.common.okhttp.result.ResultResponse;
import com.zero.xbzx.common.okhttp.result.ResultUtils;
import com.zero.xbzx.ui.flowlayout.FlowLayout;
import com.zero.xbzx.ui.flowlayout.TagAdapter;
import com.zero.xbzx.ui.flowlayout.TagFlowLayout;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class StudentEvaluationDialog2 extends Dialog implements View.OnClickListener {
    private TagAdapter tagAdapter;
    private TagFlowLayout tagLayout;
    private RatingBar ratingBar;
    private Disposable requestDisposable;
    private Context context;
    private TextView resultText;
    /**
     * Height in pixels of the checked-star bitmap, used as the rating bar's height. It stays 0 if
     * decoding throws.
     */
    private int starHeight;

    public StudentEvaluationDialog2(@NonNull Context context, String commentId) {
        super(context, R.style.DialogMenu);
        this.context = context;
        setContentView(getLayoutInflater().inflate(R.layout.dialog_student_evaluation_result, null),
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);
        }
        // The fetch starts at construction time; showResult later writes to views that onCreate
        // assigns.
        loadResult(commentId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ratingBar = (RatingBar) findViewById(R.id.rb_level_teacher_result);
        tagLayout = (TagFlowLayout) findViewById(R.id.comment_eveluation_result);
        resultText = (TextView) findViewById(R.id.evalua_result);
        findViewById(R.id.iv_exit_result).setOnClickListener(this);
        adjustRatingBar();
    }

    /**
     * Turns off clicks, focus and enabled state so the bar only displays a rating. It then sets
     * the height to the star bitmap's height and the width to wrap content; the cast needs a
     * LinearLayout parent.
     */
    private void adjustRatingBar() {
        ratingBar.setClickable(false);
        ratingBar.setFocusable(false);
        ratingBar.setEnabled(false);
        try {
            Bitmap checkedBitmap = BitmapFactory.decodeResource(AppInstance.getInstance().getContext().getResources(), R.drawable.checked_star);
            starHeight = checkedBitmap.getHeight();
        } catch (Exception e) {
            e.printStackTrace();
        }
        //修改评分条的宽高
        LinearLayout.LayoutParams layoutParams = ((LinearLayout.LayoutParams) ratingBar.getLayoutParams());
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.height = starHeight;
        ratingBar.setLayoutParams(layoutParams);
    }

    /**
     * A null or empty array returns early, leaving the layout as it was.
     */
    private void bindTags(String[] praises) {
        if (praises == null || praises.length <= 0) {
            return;
        }
        tagAdapter = new TagAdapter<String>(praises) {
            @Override
            public View getView(FlowLayout parent, int position, String praiseInfo) {
                return createView(parent, position, praiseInfo);
            }

            // Every tag gets the same blue outline and default share color; there is no selected
            // state.
            public View createView(FlowLayout parent, int position, String s) {
                TextView view = (TextView) LayoutInflater.from(AppInstance.getInstance().getContext())
                        .inflate(R.layout.flow_layout_item_common, tagLayout, false);

                view.setText(s);
                view.setBackgroundResource(R.drawable.shape_blue_stoke_bg);
                view.setTextColor(context.getResources().getColor(R.color.share_color_default));
                return view;
            }

            // A tap only redraws the tags; nothing is recorded.
            @Override
            public void onSelected(int position, View view) {
                super.onSelected(position, view);

                tagAdapter.notifyDataChanged();
            }
        };

        tagLayout.setAdapter(tagAdapter);
    }

    /**
     * Closes the dialog and disposes any pending fetch, so a late response does not reach its
     * views.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_exit_result) {
            dismiss();
            cancelRequest();
        }
    }

    /**
     * The earlier request is disposed first, so the null check always passes and each call
     * replaces the previous fetch.
     */
    private void loadResult(String commentId) {
        cancelRequest();
        if (requestDisposable == null) {
            requestDisposable = RetrofitHelper.create(EvaluationApi.class)
                    .getStudentEvaluateResult(commentId)
                    .subscribeOn(Schedulers.io())
                    .flatMap(ResultUtils::processorResult)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(resultResponse -> {
                        handleResult(resultResponse);
                    }, throwable -> {
                        handleError(throwable);
                    });
        }
    }

    /**
     * The handle is cleared whether or not a result came back.
     */
    private void handleResult(ResultResponse resultResponse) throws Exception {
        if (resultResponse.getResult() != null) {
            showResult((CommentRequestParams) resultResponse.getResult());
        }
        requestDisposable = null;
    }

    /**
     * Failures are only logged, and no view is updated.
     */
    private void handleError(Throwable throwable) throws Exception {
        requestDisposable = null;
        Logger.debugObjects("Constraints", "获取评价标签失败==", throwable.getMessage());
    }

    private void cancelRequest() {
        if (requestDisposable != null) {
            requestDisposable.dispose();
            requestDisposable = null;
        }
    }

    /**
     * Tags are bound only when features is non-empty. The star value then sets the bar and picks
     * one of five texts; a value outside 1 to 5, e.g. 0, sets the bar but leaves the text
     * unchanged.
     */
    private void showResult(CommentRequestParams commentRequestParams) {
        if (commentRequestParams == null) {
            return;
        }
        if (!TextUtils.isEmpty(commentRequestParams.getFeatures())) {
            String[] praises = splitFeatures(commentRequestParams.getFeatures());
            bindTags(praises);
        }
        ratingBar.setRating(commentRequestParams.getStar());
        switch (commentRequestParams.getStar()) {
            case 1:
                resultText.setText("非常不满意，各方面都差劲");
                break;
            case 2:
                resultText.setText("不满意，比较差劲");
                break;
            case 3:
                resultText.setText("一般，还需进步");
                break;
            case 4:
                resultText.setText("比较满意，稍有不足");
                break;
            case 5:
                resultText.setText("非常满意，无可挑剔");
                break;
            default:
                break;
        }
    }

    /**
     * String.split drops trailing empty strings, so "a,b," gives [a, b], while "a,,b" keeps an
     * empty middle entry.
     */
    private String[] splitFeatures(String praises) {
        return praises.split(",");
    }
}
