/*
 * Shows, in a read-only dialog at the bottom of the screen, an evaluation the caller passes in: a
 * star rating, a text for the star level and the comma-separated features as tags. The constructor
 * stores the params, and onCreate renders them once the views are found and the rating bar is
 * sized. showResult is public, so a caller can redraw the dialog from other params after it has
 * been created.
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
import com.zero.xbzx.ui.flowlayout.FlowLayout;
import com.zero.xbzx.ui.flowlayout.TagAdapter;
import com.zero.xbzx.ui.flowlayout.TagFlowLayout;

import io.reactivex.disposables.Disposable;

public class TeacherEvaluationDialog2 extends Dialog implements View.OnClickListener {
    private TagAdapter tagAdapter;
    private TagFlowLayout tagLayout;
    private RatingBar ratingBar;
    private Disposable requestDisposable;
    private Context context;
    private TextView resultText;
    private int starHeight;
    /**
     * Evaluation to render. When it is null, onCreate draws nothing from it.
     */
    private CommentRequestParams params;

    public TeacherEvaluationDialog2(@NonNull Context context, CommentRequestParams commentRequestParams) {
        super(context, R.style.DialogMenu);
        this.context = context;
        this.params = commentRequestParams;
        setContentView(getLayoutInflater().inflate(R.layout.teache_evaluation_result_dialog, null),
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ratingBar = (RatingBar) findViewById(R.id.rb_level_teacher_result);
        tagLayout = (TagFlowLayout) findViewById(R.id.comment_eveluation_result);
        resultText = (TextView) findViewById(R.id.evalua_result);
        findViewById(R.id.rl_exit).setOnClickListener(this);

        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
            }
        });

        // Both calls use the views found above, so they must stay after the lookups.
        adjustRatingBar();
        showResult(params);
    }

    /**
     * Sets the rating bar's height to the checked-star bitmap's height, or 0 if decoding throws,
     * and its width to wrap content. The cast needs the bar's parent to be a LinearLayout.
     */
    private void adjustRatingBar() {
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
     * A null or empty array returns early, leaving any adapter bound before.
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

            public View createView(FlowLayout parent, int position, String s) {
                TextView view = (TextView) LayoutInflater.from(AppInstance.getInstance().getContext())
                        .inflate(R.layout.flow_layout_item_common, tagLayout, false);
                // Empty entries, e.g. the middle one from "a,,b", are inflated without text or
                // blue styling and keep the item layout's defaults.
                if (!TextUtils.isEmpty(s)) {
                    view.setText(s);
                    view.setBackgroundResource(R.drawable.shape_blue_stoke_bg);
                    view.setTextColor(context.getResources().getColor(R.color.share_color_default));
                }
                return view;
            }

            @Override
            public void onSelected(int position, View view) {
                super.onSelected(position, view);

                tagAdapter.notifyDataChanged();
            }
        };

        tagLayout.setAdapter(tagAdapter);
    }

    /**
     * Closes the dialog and disposes any request held in requestDisposable.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_exit) {
            dismiss();
            cancelRequest();
        }
    }

    /**
     * Does nothing when no request is held.
     */
    public void cancelRequest() {
        if (requestDisposable != null) {
            requestDisposable.dispose();
            requestDisposable = null;
        }
    }

    /**
     * Call this only after onCreate, because it writes to the views found there. Stars 1 to 5 pick
     * one of five texts; any other value sets the bar but leaves the text unchanged.
     */
    public void showResult(CommentRequestParams commentRequestParams) {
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
     * Splits on commas; String.split drops trailing empty entries and keeps inner ones.
     */
    private String[] splitFeatures(String praises) {
        return praises.split(",");
    }
}
