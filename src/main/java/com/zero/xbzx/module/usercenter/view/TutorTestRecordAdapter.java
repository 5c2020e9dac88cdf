/*
 * Lists a teacher's test records, each an AoGroup shown with its last message, update time, status
 * and optional cover, and a tap opens AbilityEvaluationActivity for that record.
 * TutorTestRecordView feeds it through setRecords on refresh and appendRecords on load-more, and
 * the row holder type comes from TutorTestRecordView.
 */
package com.zero.xbzx.module.usercenter.view;

import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.zero.xbzx.AppInstance;
import com.zero.xbzx.R;
import com.zero.xbzx.api.chat.model.entities.AoGroup;
import com.zero.xbzx.api.chat.model.message.AskQuestion;
import com.zero.xbzx.common.activity.ActivityStack;
import com.zero.xbzx.common.util.DateUtils;
import com.zero.xbzx.module.chat.page.presenter.AbilityEvaluationActivity;
import com.zero.xbzx.module.usercenter.model.TestResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 教师端 测试记录列表适配器
 **/
public class TutorTestRecordAdapter extends RecyclerView.Adapter {
    private List<AoGroup> records = new ArrayList<>();

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createRecordViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindRecordViewHolder((TutorTestRecordView.TestRecordViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    /**
     * Replaces the contents with the given elements; null or empty input clears the list.
     */
    public void setRecords(List<AoGroup> records) {
        this.records.clear();
        if (records != null && !records.isEmpty()) {
            this.records.addAll(records);
        }
        notifyDataSetChanged();
    }

    public void appendRecords(List<AoGroup> records) {
        if (records != null && !records.isEmpty()) {
            // Inserts at the old end so that only the new rows bind: with 10 rows and 5 new ones,
            // items 10 to 14 are announced. Null or empty input changes nothing and sends no
            // notification.
            int startPosition = this.records.size();
            this.records.addAll(records);
            notifyItemRangeInserted(startPosition, records.size());
        }
    }

    @NonNull
    public TutorTestRecordView.TestRecordViewHolder createRecordViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new TutorTestRecordView.TestRecordViewHolder(LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_layout_tutor_test_record, viewGroup, false));
    }

    public void bindRecordViewHolder(@NonNull TutorTestRecordView.TestRecordViewHolder holder, int position) {
        AoGroup record = records.get(position);
        if (record != null) {
            // Each record must carry a last message, since its text is read without a null check.
            holder.descText.setText(record.getLastMessage().getMessage());
            holder.timeText.setText(DateUtils.format("MM-dd HH:mm:ss", record.getUpdateTime()));
            TestResult result = TestResult.getTestResult(record.getResult());
            // The status label is the TestResult constant's name, so the enum names serve as the
            // displayed words, and its color string goes through Color.parseColor.
            holder.statusText.setText(result.name());
            holder.statusText.setTextColor(Color.parseColor(result.getColor()));

            // Both branches set visibility, so a recycled row never keeps the cover state of an
            // earlier record.
            if (!TextUtils.isEmpty(record.getGroupAvatar())) {
                holder.coverImage.setVisibility(View.VISIBLE);
                Glide.with(holder.itemView)
                        .load(record.getGroupAvatar()).into(holder.coverImage);
            } else {
                holder.coverImage.setVisibility(View.GONE);
            }
            holder.itemView.setOnClickListener(v -> openRecordDetail(record, v));
        }
    }

    private static void openRecordDetail(AoGroup record, View v) {
        Intent intent = new Intent(AppInstance.getInstance().getContext(), AbilityEvaluationActivity.class);
        AskQuestion askQuestion = new AskQuestion();
        // The whole record is passed as the test group, unlike the subject list, which builds a
        // group with only an id and a status.
        askQuestion.setTestGroup(record);
        intent.putExtra("ask_question", askQuestion);
        intent.putExtra("isFromTestRecord", true);
        // The launch goes through the current top Activity, so no new-task flag is set; with no
        // top Activity the tap does nothing.
        if (ActivityStack.getInstance().getTopActivity() != null) {
            ActivityStack.getInstance().getTopActivity().startActivity(intent);
        }
    }
}
