/*
 * A bottom-sheet dialog in which the current user gives a teacher one to five stars, selects tags,
 * writes a remark and sends it through EvaluationApi.commentTeacher. The tag lists are requested
 * once, from the constructor, and appended to goodPraises and badPraises when they arrive. A
 * rating change sets a tip, swaps the tag list by star and enables the submit button, while tag
 * taps rebuild features on each full render. Submitting closes the dialog at once while the
 * request keeps running. Closing or pressing back instead posts an "evaluation_no" event with the
 * group and disposes any pending requests.
 */
package com.zero.xbzx.module.chat.page.dialog;

import android.app.Dialog;
import android.content.Context;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zero.xbzx.AppInstance;
import com.zero.xbzx.R;
import com.zero.xbzx.api.chat.model.entities.AoGroup;
import com.zero.xbzx.api.evaluation.CommentRequestParams;
import com.zero.xbzx.api.evaluation.CommentTagsResult;
import com.zero.xbzx.api.evaluation.EvaluationApi;
import com.zero.xbzx.api.evaluation.PraiseInfo;
import com.zero.xbzx.common.analytics.EventLogger;
import com.zero.xbzx.common.eventbus.Event;
import com.zero.xbzx.common.eventbus.EventBus;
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

public class TeacherEvaluationDialog extends Dialog implements View.OnClickListener {

    private TextView tipsView;
    private TagFlowLayout tagLayout;
    private TagAdapter tagAdapter;
    private EditText remarkEdit;
    /**
     * Its clickable state and colours are managed by hand. It starts disabled in onCreate, and
     * onRatingChanged or a tag render enables it.
     */
    private Button submitButton;
    private Context context;
    private List<PraiseInfo> goodPraises = new ArrayList<>();
    private List<PraiseInfo> badPraises = new ArrayList<>();
    private SparseArray<String> selectedTags = new SparseArray<>();
    private int star = 5;
    /**
     * Null until the first tag render sets it.
     */
    private String features;
    private boolean isPraise = true;
    private RatingBar ratingBar;
    private int starHeight;
    /**
     * Each subscription is non-null only while its request runs. cancelRequests and the callbacks
     * reset it to null.
     */
    private Disposable commentTagsSubscription;
    private Disposable commentSubmitSubscription;
    private AoGroup group;

    public TeacherEvaluationDialog(@NonNull Context context, AoGroup group) {
        super(context, R.style.DialogMenu);
        this.context = context;
        this.group=group;
        View view = getLayoutInflater().inflate(R.layout.dialog_evaluation_teacher, null);
        setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);
        }
        // The tag request starts before onCreate, so it runs once per dialog instance rather than
        // once per show.
        loadCommentTags();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ratingBar = findViewById(R.id.rb_level_teacher);
        tagLayout = findViewById(R.id.comment_label_eveluation);
        remarkEdit = findViewById(R.id.et_other_wantsay);
        tipsView = findViewById(R.id.tv_teacher_event);
        ImageView exitView = findViewById(R.id.iv_exit);
        submitButton = findViewById(R.id.btn_ok);
        submitButton.setOnClickListener(this);
        // Set after the listener, which makes the button clickable. Submit stays unclickable until
        // the rating changes or a tag render enables it again.
        submitButton.setClickable(false);
        exitView.setOnClickListener(this);
        // The rating listener is the main path that enables submit.
        ratingBar.setOnRatingBarChangeListener(this::onRatingChanged);

        // Must run after ratingBar is found, since it resizes that view.
        initStarSize();
    }

    private void onRatingChanged(RatingBar ratingBar, float starValue, boolean b) {
        // The cast truncates, so 4.5 counts as 4. A value of 0 matches no case, which leaves the
        // previous tip in place but still selects the bad list and enables submit.
        star = (int) starValue;
        // The selections are cleared because their keys are positions in the list about to be
        // replaced.
        selectedTags.clear();
        switch (star) {
            case 1:
                tipsView.setText("非常不满意，各方面都差劲");
                break;
            case 2:
                tipsView.setText("不满意，比较差劲");
                break;
            case 3:
                tipsView.setText("一般，还需进步");
                break;
            case 4:
                tipsView.setText("比较满意，稍有不足");
                break;
            case 5:
                tipsView.setText("非常满意，无可挑剔");
                break;
            default:
                break;
        }
        if (starValue < 5) {
            setupTagAdapter(badPraises);
            isPraise = false;
            tagAdapter.notifyDataChanged();
        } else {
            setupTagAdapter(goodPraises);
            isPraise = true;
            tagAdapter.notifyDataChanged();
        }

        // Any rating change enables submit, even when no tag is selected.
        submitButton.setClickable(true);
        submitButton.setBackgroundResource(R.drawable.shape_blue_bg);
        submitButton.setTextColor(context.getResources().getColor(R.color.white));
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
        // The cast requires the rating bar's parent to be a LinearLayout. The bar is sized to one
        // star image in height.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ratingBar.getLayoutParams();
        layoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
        layoutParams.height = starHeight;
        ratingBar.setLayoutParams(layoutParams);
    }

    private void setupTagAdapter(List<PraiseInfo> tagValueList) {
        // onSelected reads from the same list the adapter renders, so positions in selectedTags
        // line up with the tags on screen.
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
                // full render, features matches the selection, or it is empty when nothing is
                // selected.
                features = "";
                if (!TextUtils.isEmpty(selectedTags.get(position))) {
                    praiseLabelView.setBackgroundResource(R.drawable.shape_blue_stoke_bg);
                    praiseLabelView.setTextColor(context.getResources().getColor(R.color.share_color_default));
                } else {
                    praiseLabelView.setBackgroundResource(R.drawable.shape_flow_item_gray_bg);
                    praiseLabelView.setTextColor(context.getResources().getColor(R.color.common_text_gray_color));
                }

                // Keys are iterated in ascending order. Positions 0 ("A") and 2 ("C") give ",A,C",
                // which substring(1) trims to "A,C".
                if (position == tagValueList.size() - 1 && selectedTags.size() > 0) {
                    StringBuilder tags = new StringBuilder();
                    for (int m = 0; m < selectedTags.size(); m++) {
                        tags.append(",");
                        tags.append(selectedTags.get(selectedTags.keyAt(m)));
                    }
                    features = tags.substring(1);

                    // Rendering with at least one selected tag is the second path that enables
                    // submit.
                    submitButton.setClickable(true);
                    submitButton.setBackgroundResource(R.drawable.shape_blue_bg);
                    submitButton.setTextColor(context.getResources().getColor(R.color.white));
                }
                return praiseLabelView;
            }

            @Override
            public void onSelected(int position, View view) {
                super.onSelected(position, view);
                String praise = tagValueList.get(position).getPraise();
                // A tap toggles the tag, and the re-render below recomputes the colours and
                // features.
                if (!TextUtils.isEmpty(selectedTags.get(position))) {
                    selectedTags.remove(position);
                } else {
                    selectedTags.put(position, praise);
                }
                tagAdapter.notifyDataChanged();
            }
        };

        tagLayout.setAdapter(tagAdapter);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_ok) {
            CommentRequestParams params = new CommentRequestParams();
            params.setFeatures(features);
            params.setFromUser(LoginPrefs.getUserName());
            // The teacher is identified by group.getRecevier().
            params.setToUser(group.getRecevier());
            params.setGroupId(group.getGroupId());
            params.setIsPraise(isPraise ? 1 : 2);
            params.setRemark(remarkEdit.getText().toString());
            params.setStar(star);
            // submitComment first cancels any pending tag load.
            submitComment(params);
            EventLogger.recordEvent("evaluateevent");
            // The dialog closes right after the request starts. No dismiss listener disposes the
            // request, so its toast still appears after the dialog has gone.
            dismiss();
        } else if (v.getId() == R.id.iv_exit) {
            // The exit path tells other code through the event bus that no evaluation was given,
            // then closes and disposes pending requests.
            EventBus.getInstance().post(new Event("evaluation_no", group));
            dismiss();
            cancelRequests();

        }
    }

    @Override
    public void onBackPressed() {
        EventBus.getInstance().post(new Event("evaluation_no", group));
        dismiss();
        cancelRequests();
    }

    private void loadCommentTags() {
        // Any running request is disposed before a new load starts. When called from the
        // constructor, both fields are still null.
        cancelRequests();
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
        if (result.getResult() != null) {
            // The results are appended without clearing. That is acceptable here because the only
            // load comes from the constructor, so each list fills once.
            goodPraises.addAll(((CommentTagsResult) result.getResult()).getGoodPraise());
            badPraises.addAll(((CommentTagsResult) result.getResult()).getBadPraise());
            // The argument is only a capacity hint.
            selectedTags = new SparseArray<>(goodPraises.size());
            // The good list is shown with isPraise true to match the default of five stars.
            setupTagAdapter(goodPraises);
            isPraise = true;
        }
        // Clearing the guard lets a later loadCommentTags call start a new request.
        commentTagsSubscription = null;
    }

    private void onCommentTagsError(Throwable throwable) throws Exception {
        // A failed load is only logged, so both lists stay empty.
        commentTagsSubscription = null;
        Logger.debugObjects("Constraints", "获取评价标签失败==", throwable.getMessage());
    }

    /**
     * 提交评价表单
     */
    private void submitComment(CommentRequestParams params) {
        // An unfinished tag load and any earlier submit are disposed here, which means the guard
        // below always passes and the latest submit replaces older ones.
        cancelRequests();
        if (commentSubmitSubscription == null) {
            commentSubmitSubscription = RetrofitHelper.create(EvaluationApi.class)
                    .commentTeacher(params)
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

    /**
     * Success only shows a toast and logs the result; no listener is told.
     */
    private void onCommentSubmitted(ResultResponse result) throws Exception {
        Toast.makeText(AppInstance.getInstance().getContext(), "评价成功！", Toast.LENGTH_LONG).show();
        Logger.debug("Constraints", "评价成功==" + result.getResult());
        commentSubmitSubscription = null;
    }

    private void onCommentSubmitError(Throwable throwable) throws Exception {
        // A failed submit is only reported by toast and log, since the dialog has already been
        // dismissed.
        commentSubmitSubscription = null;
        UIToast.show("评价失败！");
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
}
