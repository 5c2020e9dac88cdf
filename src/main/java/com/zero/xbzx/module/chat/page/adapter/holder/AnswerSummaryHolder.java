/*
 * Renders an answer-summary row in the chat list: bind fetches the conversation group remotely,
 * and showGroup fills in the earned amount, an action link and the comment area from that group.
 * The action link opens either an evaluation dialog or, once an evaluation exists, a dialog that
 * shows it; a finished evaluation switches the link in place through updateActionText. When the
 * group marks a comment as present, a second request fetches the rating, and showEvaluation draws
 * stars, a tip line and tag chips. Each request is held in its own Disposable field, so a rebind
 * can cancel whichever one is still running before it starts another.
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
import com.zero.xbzx.api.chat.UserChatApi;
import com.zero.xbzx.api.chat.model.entities.AoGroup;
import com.zero.xbzx.api.chat.model.message.AoMessage;
import com.zero.xbzx.api.evaluation.CommentRequestParams;
import com.zero.xbzx.api.evaluation.EvaluationApi;
import com.zero.xbzx.common.okhttp.RetrofitHelper;
import com.zero.xbzx.common.okhttp.result.ResultResponse;
import com.zero.xbzx.common.okhttp.result.ResultUtils;
import com.zero.xbzx.module.chat.page.adapter.action.MessageActionListener;
import com.zero.xbzx.module.chat.page.dialog.StudentEvaluationDialog;
import com.zero.xbzx.module.chat.page.dialog.StudentEvaluationDialog2;
import com.zero.xbzx.ui.flowlayout.FlowLayout;
import com.zero.xbzx.ui.flowlayout.TagAdapter;
import com.zero.xbzx.ui.flowlayout.TagFlowLayout;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * 回答小结
 */

class AnswerSummaryHolder extends BaseHolder {

   private View rootView;//根布局View
    private TextView moneyView;//问题赚取
    private LinearLayout commentLayout;//评论标签Layout
    private TextView emptyTipsView;//评论标签Layout下的未评论文本提示

    private RatingBar ratingBar;//星级评定
    private TextView ratingTipsView;//星级评定对应文本 非常不满意/不满意/一般/比较满意/非常满意
    private TagFlowLayout tagLayout;//评语标签Layout

    private TextView actionView;//可点击评价或者点击查看我的评价

    private StudentEvaluationDialog commentDialog;//评价对方的弹窗
    private StudentEvaluationDialog2 evaluateDetailDialog;//查看我的评价的弹窗
    private TagAdapter tagAdapter;//评价标签适配器
    /**
     * Pixel height of the checked_star drawable, applied as the rating bar's height so the bar is
     * exactly as tall as one star.
     */
    private int starSize;//星级的大小
    /**
     * Pending group request; both callbacks null it, so a non-null value means a response has not
     * arrived yet.
     */
    private Disposable groupDisposable;
    /**
     * Pending rating request, cancelled by bind and by loadTeacherEvaluate before a new one
     * starts.
     */
    private Disposable evaluateDisposable;

    AnswerSummaryHolder(View itemView) {
        super(itemView);
        rootView = itemView;
        moneyView = itemView.findViewById(R.id.tv_money);
        commentLayout = itemView.findViewById(R.id.layout_comment);
        emptyTipsView = itemView.findViewById(R.id.tv_empty_comment_tips);

        ratingBar = itemView.findViewById(R.id.rb_result_level);
        ratingTipsView = itemView.findViewById(R.id.tv_rb_level_tips);
        tagLayout = itemView.findViewById(R.id.tag_evaluate_result);
        actionView = itemView.findViewById(R.id.tv_action_evaluate);

        initStarSize();
    }

    private void initStarSize(){
        try {
            // If decoding throws, the exception is swallowed and starSize keeps its current value
            // (0 on a new holder), which is still applied as the bar height below.
            starSize = BitmapFactory.decodeResource(AppInstance.getInstance().getContext().getResources(),
                    R.drawable.checked_star).getHeight();
        } catch (Exception e) {
            e.printStackTrace();
        }
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ratingBar.getLayoutParams();
        // Only the height is pinned to the star bitmap; the width still wraps the number of stars.
        params.width = LinearLayout.LayoutParams.WRAP_CONTENT;
        params.height = starSize;
        ratingBar.setLayoutParams(params);
    }

    @Override
    void bind(final AoMessage data, MessageActionListener listener, int position) {
        if(data==null){
            return;
        }
        dateView.setVisibility(View.GONE);
        // Cancelling the rating request first stops a response meant for the previously bound
        // message from drawing into this reused row; loadGroupInfo cancels the group request
        // itself.
        if (evaluateDisposable != null) {
            evaluateDisposable.dispose();
            evaluateDisposable = null;
        }
        loadGroupInfo(data);
    }

    private void loadGroupInfo(AoMessage data){
        if (groupDisposable != null) {
            groupDisposable.dispose();
            groupDisposable = null;
        }

        // The request runs on the io scheduler and goes through ResultUtils.processorResult;
        // callbacks are moved to the main thread because they touch views.
        groupDisposable = RetrofitHelper.create(UserChatApi.class)
                .getStudentGroupInfo(data.getGroupId()) //远程的
                .subscribeOn(Schedulers.io())
                .flatMap(ResultUtils::processorResult)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(resultResponse -> onGroupLoaded(resultResponse),
                        throwable -> onGroupError(throwable));
    }

    private void onGroupLoaded(ResultResponse result) throws Exception {
        // A null group still reaches showGroup, which hides the whole row.
        AoGroup group = (AoGroup) result.getResult();
        showGroup(group);
        groupDisposable = null;
    }

    private void onGroupError(Throwable throwable) throws Exception {
        // A failed request is treated like a missing group, so the row is hidden rather than left
        // showing an earlier bind's data.
        showGroup(null);
        groupDisposable = null;
    }

    private void showGroup(AoGroup result) {
        if (result == null) {
            rootView.setVisibility(View.GONE);
            return;
        }
        rootView.setVisibility(View.VISIBLE);
        // The amount is divided by 100 before it is formatted into text_answer_money; for example,
        // 2500 is shown as 25.
        moneyView.setText(AppInstance.getInstance().getContext().getString(R.string.text_answer_money,(result.getMoney()/100)));

        //0 代表未评价：可点击评价；否则可点击查看我的评价
        if (result.getTcomment() == 0) {
            actionView.setText("评价一下对方 >");
            // The lambda captures this group, so the dialog built on tap evaluates the group from
            // the latest bind.
            actionView.setOnClickListener(view -> openCommentDialog(result,view));
        } else {
            actionView.setText("查看我的评价 >");
            bindDetailClick(result.getGroupId());
        }

        //0代表未评论  1 已评论
        commentLayout.setVisibility(result.getScomment() == 0 ? View.GONE : View.VISIBLE);
        emptyTipsView.setVisibility(result.getScomment() == 0 ? View.VISIBLE : View.GONE);
        // Only a value of exactly 1 starts the rating request; any other non-zero value makes
        // commentLayout visible without fetching a rating.
        if (1 == result.getScomment()) {
            loadTeacherEvaluate(result.getGroupId());
        }
    }

    /**
     * Built on each open, so the dialog and its finish listener are tied to the group passed to
     * this call.
     */
    private void openCommentDialog(final AoGroup result,View v) {
        commentDialog = new StudentEvaluationDialog(rootView.getContext(), result);
        // The callback gets whether the evaluation finished. True switches the link to detail
        // mode; false restores the prompt text and keeps the existing comment-dialog listener.
        commentDialog.setOnEvaluateFinishListener(aBoolean -> updateActionText(result, aBoolean));
        commentDialog.show();
    }

    private void updateActionText(AoGroup result, boolean aBoolean) {
        String text = aBoolean ? "查看我的评价 >" : "评价一下对方 >";
        actionView.setText(text);
        if (aBoolean) {
            bindDetailClick(result.getGroupId());
        }
    }

    private void bindDetailClick(final String groupId){
        // Replaces the listener set by showGroup, so after a successful evaluation the link opens
        // the detail view instead of a new evaluation.
        actionView.setOnClickListener( view -> openDetailDialog(groupId,view));
    }

    private void openDetailDialog(String groupId,View v) {
        // Built on each open from the group id passed to this call.
        evaluateDetailDialog = new StudentEvaluationDialog2(rootView.getContext(), groupId);
        evaluateDetailDialog.show();
    }

    private void loadTeacherEvaluate(final String groupId) {
        if (evaluateDisposable != null) {
            evaluateDisposable.dispose();
            evaluateDisposable = null;
        }
        // Same threading as the group request: network work on io, and views updated on the main
        // thread.
        evaluateDisposable = RetrofitHelper.create(EvaluationApi.class)
                .getTeacherEvaluateResult(groupId) //远程的
                .subscribeOn(Schedulers.io())
                .flatMap(ResultUtils::processorResult)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(resultResponse -> onEvaluateLoaded(resultResponse),
                        throwable -> onEvaluateError(throwable));
    }

    private void onEvaluateLoaded(ResultResponse response) throws Exception {
        CommentRequestParams result = (CommentRequestParams) response.getResult();
        showEvaluation(result);
        evaluateDisposable = null;
    }

    private void onEvaluateError(Throwable throwable) throws Exception {
        // On failure the row falls back to the uncommented state: the tag area is hidden and the
        // empty tip is shown.
        commentLayout.setVisibility(View.GONE);
        emptyTipsView.setVisibility(View.VISIBLE);
        evaluateDisposable = null;
    }

    //处理评价结果
    private void showEvaluation(CommentRequestParams result){
        // A null result or null features returns without touching anything, so stars and tags keep
        // what an earlier bind drew.
        if(result==null || result.getFeatures()==null){
            return;
        }
        if (!TextUtils.isEmpty(result.getFeatures())) {
            //设置评价结果
            String[] tags = result.getFeatures().split(",");
            ratingBar.setRating(result.getStar());
            // Stars 1 to 5 each choose a tip; any other value leaves the previous tip text
            // unchanged.
            switch (result.getStar()) {
                case 1:
                    ratingTipsView.setText("非常不满意，各方面都差劲");
                    break;
                case 2:
                    ratingTipsView.setText("不满意，比较差劲");
                    break;
                case 3:
                    ratingTipsView.setText("一般，还需进步");
                    break;
                case 4:
                    ratingTipsView.setText("比较满意，稍有不足");
                    break;
                case 5:
                    ratingTipsView.setText("非常满意，无可挑剔");
                    break;
            }

            if (tags.length == 0){
                tagLayout.setVisibility(View.GONE);
            } else {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tagLayout.getLayoutParams();
                // Heights are in pixels: 1–3 tags get 300, 4–5 get 350, and 6 or more get 450. For
                // example, 4 tags give 350.
                if(tags.length>3&&tags.length<=5 ) {
                    params.height =350;
                }else if(tags.length>5 ){
                    params.height =450;
                }else {
                    params.height =300;
                }

                tagLayout.setLayoutParams(params);

                tagLayout.setVisibility(View.VISIBLE);
            }

            // A fresh adapter is built over each result's tags. Every chip is inflated from the
            // shared item layout with a blue stroke background.
            tagAdapter = new TagAdapter<String>(tags) {

                @Override
                public View getView(FlowLayout parent, int position, String s) {
                    return createView(parent, position, s);
                }

                public View createView(FlowLayout parent, int position, String s) {
                    TextView textView = (TextView) LayoutInflater.from(AppInstance.getInstance().getContext())
                            .inflate(R.layout.flow_layout_item_common, tagLayout, false);
                    textView.setText(s);
                    textView.setBackgroundResource(R.drawable.shape_blue_stoke_bg);
                    textView.setTextColor(AppInstance.getInstance().getContext().getResources().getColor(R.color.share_color_default));
                    return textView;
                }

                @Override
                public void onSelected(int position, View view) {
                    // After the base selection handling, the adapter reports its data as changed
                    // so the flow layout redraws the chips.
                    super.onSelected(position, view);
                    tagAdapter.notifyDataChanged();
                }
            };
            tagLayout.setAdapter(tagAdapter);
        }else {
            // With empty features only the stars and tip are drawn, and the tag area stays hidden.
            tagLayout.setVisibility(View.GONE);
            ratingBar.setRating(result.getStar());
            switch (result.getStar()) {
                case 1:
                    ratingTipsView.setText("非常不满意，各方面都差劲");
                    break;
                case 2:
                    ratingTipsView.setText("不满意，比较差劲");
                    break;
                case 3:
                    ratingTipsView.setText("一般，还需进步");
                    break;
                case 4:
                    ratingTipsView.setText("比较满意，稍有不足");
                    break;
                case 5:
                    ratingTipsView.setText("非常满意，无可挑剔");
                    break;
            }
        }
    }
}
