/*
 * A bottom-sheet dialog in which the current user gives a student one to five stars, picks tags
 * from a server-loaded list, adds a remark and sends everything through
 * EvaluationApi.commentStudent. Each show resets the form to five stars and starts a tag load. The
 * star value decides whether goodPraises or badPraises feed the TagFlowLayout, and it also sets
 * isPraise. Tag taps toggle entries in selectedTags, and each full re-render folds them into the
 * comma-joined features string that submitEvaluation sends. Both requests run on the io scheduler,
 * report on the main thread, and are disposed when the dialog is dismissed.
 */
package com.zero.xbzx.module.chat.page.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.zero.xbzx.AppInstance;
import com.zero.xbzx.R;
import com.zero.xbzx.api.chat.model.entities.AoGroup;
import com.zero.xbzx.api.evaluation.CommentRequestParams;
import com.zero.xbzx.api.evaluation.CommentTagsResult;
import com.zero.xbzx.api.evaluation.EvaluationApi;
import com.zero.xbzx.api.evaluation.PraiseInfo;
import com.zero.xbzx.common.analytics.EventLogger;
import com.zero.xbzx.common.log.Logger;
import com.zero.xbzx.common.okhttp.RetrofitHelper;
import com.zero.xbzx.common.okhttp.result.ResultResponse;
import com.zero.xbzx.common.okhttp.result.ResultUtils;
import com.zero.xbzx.module.login.prefs.LoginPrefs;
import com.zero.xbzx.ui.UIToast;
import com.zero.xbzx.ui.flowlayout.FlowLayout;
import com.zero.xbzx.ui.flowlayout.TagAdapter;
import com.zero.xbzx.ui.flowlayout.TagFlowLayout;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class StudentEvaluationDialog extends Dialog {

    private OnEvaluateFinishListener evaluateFinishListener;
    /**
     * Each subscription is non-null only while its request is in flight. It serves as a guard so
     * that only one request of each kind runs, and the callbacks reset it to null.
     */
    private Disposable commentTagsSubscription;
    private Disposable commentSubmitSubscription;

    private TextView tipsView;
    private TagFlowLayout tagLayout;
    private TagAdapter tagAdapter;
    private EditText remarkEdit;

    private Context context;
    /**
     * The adapter holds these same list objects, so clearing and refilling them changes what the
     * next render shows.
     */
    private List<PraiseInfo> goodPraises = new ArrayList<>();
    private List<PraiseInfo> badPraises = new ArrayList<>();
    /**
     * Keys are positions in the list currently shown, and values are the tag text. The map is
     * cleared on every rating change because the list it indexes is replaced.
     */
    private SparseArray<String> selectedTags = new SparseArray<>();
    private int star = 5;
    /**
     * Rebuilt only while the last tag view renders; see createItemView.
     */
    private String features;
    /**
     * Sent as 1 when true and 2 when false.
     */
    private boolean isPraise = true;
    private RatingBar ratingBar;
    private int starHeight;
    private AoGroup group;

    public StudentEvaluationDialog(@NonNull Context context, AoGroup group) {
        super(context, R.style.DialogMenu);
        this.context = context;
        this.group = group;
        View view = getLayoutInflater().inflate(R.layout.dialog_evaluation_student, null);
        setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        tipsView =  findViewById(R.id.tv_rating_tips);
        tagLayout =  findViewById(R.id.layout_evaluation_label);
        remarkEdit =  findViewById(R.id.et_other_want_say);

        findViewById(R.id.iv_exit).setOnClickListener(this::onCloseClick);
        findViewById(R.id.btn_ok).setOnClickListener(this::onConfirmClick);

        ratingBar = findViewById(R.id.rb_level_student);
        ratingBar.setOnRatingBarChangeListener(this::onRatingChanged);

        // These listeners are set once in onCreate. onShown then runs on every show, and
        // onDismissed runs on every close.
        setOnDismissListener(this::onDismissed);
        setOnShowListener(this::onShown);

        // Must run after ratingBar is found, since it resizes that view.
        initStarSize();
    }

    private void onCloseClick(View v) {
        dismiss();
    }

    private void onConfirmClick(View v) {
        submitEvaluation();
    }

    private void onRatingChanged(RatingBar ratingBar, float starValue, boolean b) {
        // The cast truncates, so 4.5 stars counts as 4 and selects the bad list; only a full 5
        // shows the good list and sets isPraise.
        star = (int) starValue;
        selectedTags.clear();
        if (starValue < 5) {
            // A new adapter is built over the chosen list on every rating change.
            setupTagAdapter(badPraises);
            isPraise = false;
            tagAdapter.notifyDataChanged();
            tipsView.setText("勉强满意，还有待提高的地方");
        } else {
            setupTagAdapter(goodPraises);
            isPraise = true;
            tagAdapter.notifyDataChanged();
            tipsView.setText("非常满意");
        }
    }

    private void onDismissed(DialogInterface dialog) {
        cancelRequests();
    }

    private void onShown(DialogInterface dialog) {
        features = "";
        isPraise = true;
        star = 5;
        // onRatingChanged is also called directly, so the tip and tags are rebuilt whether or not
        // setRating notifies the listener.
        ratingBar.setRating(5);
        onRatingChanged(ratingBar, 5, false);
        // The adapter above uses whatever the lists already hold, so tags from an earlier show
        // appear at once and are replaced when this load completes.
        loadCommentTags();
    }

    /**
     * 设置星星大小
     */
    private void initStarSize() {
        try {
            // This is the pixel height of the star bitmap. If decoding throws, starHeight keeps
            // its earlier value, which is 0 on the first call.
            starHeight = BitmapFactory.decodeResource(AppInstance.getInstance().getContext().getResources(), R.drawable.checked_star).getHeight();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The cast requires the rating bar's parent to be a LinearLayout. The bar is made exactly
        // one star image tall, with its natural width.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ratingBar.getLayoutParams();
        layoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
        layoutParams.height = starHeight;
        ratingBar.setLayoutParams(layoutParams);
    }

    private void setupTagAdapter(List<PraiseInfo> tagValueList) {
        // onSelected reads from the same list the adapter renders, so positions in selectedTags
        // match the tags on screen.
        tagAdapter = new TagAdapter<PraiseInfo>(tagValueList) {
            @Override
            public View getView(FlowLayout parent, int position, PraiseInfo value) {
                return createItemView(parent, position, value);
            }

            public View createItemView(FlowLayout parent, int position, PraiseInfo value) {
                TextView praiseLabelView = (TextView) LayoutInflater.from(AppInstance.getInstance().getContext())
                        .inflate(R.layout.flow_layout_item_common, tagLayout, false);
                praiseLabelView.setText(value.getPraise());

                // Every item render resets features, and only the last item writes it. After a
                // full render, features therefore matches the selection, or it stays empty when
                // nothing is selected.
                features = "";
                if (!TextUtils.isEmpty(selectedTags.get(position))) {
                    praiseLabelView.setBackgroundResource(R.drawable.shape_blue_stoke_bg);
                    praiseLabelView.setTextColor(context.getResources().getColor(R.color.share_color_default));
                } else {
                    praiseLabelView.setBackgroundResource(R.drawable.shape_flow_item_gray_bg);
                    praiseLabelView.setTextColor(context.getResources().getColor(R.color.common_text_gray_color));
                }

                // SparseArray iterates in ascending key order. With positions 2 ("C") and 0 ("A")
                // selected, the builder holds ",A,C", and substring(1) gives "A,C".
                if (position == tagValueList.size() - 1 && selectedTags.size() > 0) {
                    StringBuilder tags = new StringBuilder();
                    for (int m = 0; m < selectedTags.size(); m++) {
                        tags.append(",");
                        tags.append(selectedTags.get(selectedTags.keyAt(m)));
                    }
                    features = tags.substring(1);
                }
                return praiseLabelView;
            }

            @Override
            public void onSelected(int position, View view) {
                super.onSelected(position, view);
                String praise = tagValueList.get(position).getPraise();
                // A tap toggles the tag: a present entry is removed and an absent one is added.
                if (!TextUtils.isEmpty(selectedTags.get(position))) {
                    selectedTags.remove(position);
                } else {
                    selectedTags.put(position, praise);
                }
                // The re-render runs createItemView for every tag, which refreshes the colours and
                // recomputes features.
                tagAdapter.notifyDataChanged();
            }
        };
        tagLayout.setAdapter(tagAdapter);
    }

    private void submitEvaluation() {
        CommentRequestParams params = new CommentRequestParams();
        // features is whatever the last full tag render produced.
        params.setFeatures(features);
        params.setFromUser(LoginPrefs.getUserName());
        // The student is identified by group.getUsername().
        params.setToUser(group.getUsername());
        params.setGroupId(group.getGroupId());
        params.setIsPraise(isPraise ? 1 : 2);
        params.setRemark(remarkEdit.getText().toString());
        params.setStar(star);
        submitComment(params);
        // The event is recorded as soon as the request starts, whatever its outcome.
        EventLogger.recordEvent("evaluateevent");
    }

    private void loadCommentTags() {
        // While a load is in flight, a second show does not start another one.
        if (commentTagsSubscription == null) {
            commentTagsSubscription = RetrofitHelper.create(EvaluationApi.class)
                    .getCommentTags()
                    .subscribeOn(Schedulers.io())
                    .flatMap(ResultUtils::processorResult)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> {
                        onCommentTagsLoaded(result);
                    }, error -> {
                        onCommentTagsError(error);
                    });
        }
    }

    private void onCommentTagsLoaded(ResultResponse result) throws Exception {
        // A null result leaves both lists as they were, but the guard below is still cleared.
        if (result.getResult() != null) {
            // Each successful load replaces the tags an earlier show loaded.
            goodPraises.clear();
            goodPraises.addAll(((CommentTagsResult) result.getResult()).getGoodPraise());
            badPraises.clear();
            badPraises.addAll(((CommentTagsResult) result.getResult()).getBadPraise());
            // The argument is only a capacity hint. Replacing the map drops selections made
            // against the old lists.
            selectedTags = new SparseArray<>(goodPraises.size());
            // Re-applies the current star, so the fresh list matching the rating is rendered and
            // the tip is refreshed.
            onRatingChanged(ratingBar, star, false);
        }
        // Clearing the guard lets the next show load the tags again.
        commentTagsSubscription = null;
    }

    private void onCommentTagsError(Throwable throwable) throws Exception {
        // A failed load is only logged, so the lists keep whatever they held before.
        commentTagsSubscription = null;
        Logger.debugObjects("Constraints", "获取评价标签失败==", throwable.getMessage());
    }

    /**
     * 提交评价表单
     */
    private void submitComment(CommentRequestParams params) {
        // While a submit is in flight, further confirm taps send nothing.
        if (commentSubmitSubscription == null) {
            commentSubmitSubscription = RetrofitHelper.create(EvaluationApi.class)
                    .commentStudent(params)
                    .subscribeOn(Schedulers.io())
                    .flatMap(ResultUtils::processorResult)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> {
                        onCommentSubmitted(result);
                    }, error -> {
                        onCommentSubmitError(error);
                    });
        }
    }

    private void onCommentSubmitted(ResultResponse result) throws Exception {
        UIToast.show("评价学生成功");
        if (evaluateFinishListener != null) {
            // The listener hears of success before the dialog closes.
            evaluateFinishListener.onEvaluateFinish(true);
        }
        // dismiss triggers onDismissed, and its cancelRequests disposes and clears this already
        // finished subscription before the line below clears it again.
        dismiss();
        commentSubmitSubscription = null;
    }

    private void onCommentSubmitError(Throwable throwable) throws Exception {
        // A failed submit also closes the dialog, after telling the listener false.
        if (evaluateFinishListener != null) {
            evaluateFinishListener.onEvaluateFinish(false);
        }
        commentSubmitSubscription = null;
        UIToast.show("评价失败！");
        dismiss();
        Logger.debugObjects("Constraints", "评价失败==", throwable.getMessage());
    }

    /**
     * Disposing stops RxJava from delivering the pending callbacks. Resetting each field to null
     * lets the guards start fresh requests later.
     */
    private void cancelRequests() {
        if (commentTagsSubscription != null) {
            commentTagsSubscription.dispose();
            commentTagsSubscription = null;
        }
        if (commentSubmitSubscription != null) {
            commentSubmitSubscription.dispose();
            commentSubmitSubscription = null;
        }
    }

    /**
     * This must be set before a submit finishes for the result to reach the caller.
     */
    public void setOnEvaluateFinishListener(OnEvaluateFinishListener onEvaluateFinishListener) {
        this.evaluateFinishListener = onEvaluateFinishListener;
    }

    public interface OnEvaluateFinishListener {

        void onEvaluateFinish(boolean isSuccess);
    }
}
