/*
 * Shows a teacher's subjects as a two-level list. The outer adapter groups TutorSubject items by
 * education stage into one row per stage, and each row hosts a nested RecyclerView whose
 * SubjectLabelAdapter shows one line per subject with its test status. Data comes in through
 * setSubjects, which rebuilds the groups and redraws everything. Tapping a subject line either
 * asks AbilityEvaluationHelper to start a test, with a toast when its callback fires, or opens
 * AbilityEvaluationActivity as a record view, depending on the subject's status.
 */
package com.zero.xbzx.module.usercenter.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zero.xbzx.AppInstance;
import com.zero.xbzx.R;
import com.zero.xbzx.api.chat.model.entities.AoGroup;
import com.zero.xbzx.api.chat.model.message.AskQuestion;
import com.zero.xbzx.common.util.PhoneUtils;
import com.zero.xbzx.module.chat.page.helper.AbilityEvaluationHelper;
import com.zero.xbzx.module.chat.page.presenter.AbilityEvaluationActivity;
import com.zero.xbzx.module.usercenter.model.TestResult;
import com.zero.xbzx.module.usercenter.model.TutorSubject;
import com.zero.xbzx.ui.RoundImageView;
import com.zero.xbzx.ui.UIToast;

import java.util.ArrayList;
import java.util.List;

/**
 * 教师中心    学科管理适配器
 **/
public class TeacherSubjectManagerAdapter extends RecyclerView.Adapter {
    /**
     * Each pair holds a stage name and that stage's subjects, with stages in the order they first
     * appear in the input.
     */
    private List<Pair<String, List<TutorSubject>>> subjectGroups = new ArrayList<>();

    public void setSubjects(List<TutorSubject> subjects) {
        // The groups are cleared before regrouping, so a null or empty list leaves the adapter
        // with no rows after the refresh below.
        subjectGroups.clear();
        if (!PhoneUtils.isEmpty(subjects)) {
            // group subjects by education stage
            for (TutorSubject subject : subjects) {
                // Each subject is matched by a linear search over the existing groups, and
                // TextUtils.equals treats two null stages as equal, so subjects without a stage
                // share one group. Example: (初中, 数学), (小学, 语文), (初中, 英语) give two rows: 初中 with 数学
                // and 英语, then 小学 with 语文.
                String key = subject.getEducation();
                boolean isExist = false;
                for (Pair<String, List<TutorSubject>> group : subjectGroups) {
                    if (TextUtils.equals(group.first, key)) {
                        group.second.add(subject);
                        isExist = true;
                        break;
                    }
                }
                if (!isExist) {
                    List<TutorSubject> subjectList = new ArrayList<>();
                    subjectList.add(subject);
                    Pair<String, List<TutorSubject>> group = new Pair<>(key, subjectList);
                    subjectGroups.add(group);
                }
            }
        }
        // This is called even when the input was empty, so old rows disappear.
        notifyDataSetChanged();
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // There is only one view type, so viewType is passed on but plays no part in choosing the
        // layout.
        return createSchoolViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates SchoolViewHolder.
        bindSchoolViewHolder((SchoolViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return subjectGroups.size();
    }

    @NonNull
    public SchoolViewHolder createSchoolViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflating with attachToRoot set to false lets RecyclerView add the row itself while
        // still applying the parent's layout params.
        return new SchoolViewHolder(LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.layout_teacher_subject_manager_item, viewGroup, false));
    }

    public void bindSchoolViewHolder(@NonNull SchoolViewHolder holder, int position) {
        Pair<String, List<TutorSubject>> group = subjectGroups.get(position);
        if (group != null) {
            holder.schoolText.setText(group.first);
            // Only the three stage names 小学, 初中 and 高中 set a background; any other name leaves the
            // background the recycled row already had.
            if (TextUtils.equals("小学", group.first)) {
                holder.schoolText.setBackgroundResource(R.drawable.corner_schools_blue_bg);
            } else if (TextUtils.equals("初中", group.first)) {
                holder.schoolText.setBackgroundResource(R.drawable.corner_schoolm_blue_bg);
            } else if (TextUtils.equals("高中", group.first)) {
                holder.schoolText.setBackgroundResource(R.drawable.corner_schoolh_blue_bg);
            }
            // A new label adapter and layout manager are created on every bind, and the adapter
            // holds the group's own list rather than a copy.
            SubjectLabelAdapter labelAdapter = new SubjectLabelAdapter(AppInstance.getInstance().getContext(), group.second);
            holder.labelList.setLayoutManager(new LinearLayoutManager(AppInstance.getInstance().getContext(), LinearLayoutManager.VERTICAL, false));
            holder.labelList.setAdapter(labelAdapter);
        }
    }

    /**
     * Holds the stage label and the nested subject list of one stage row.
     */
    static class SchoolViewHolder extends RecyclerView.ViewHolder {
        public TextView schoolText;
        public RecyclerView labelList;

        SchoolViewHolder(View itemView) {
            super(itemView);
            schoolText = itemView.findViewById(R.id.tv_school);
            labelList = itemView.findViewById(R.id.list_view);
        }
    }

    /**
     * Shows one stage's subjects; each line's title, logo, status text, colors and tap action come
     * from TutorSubject.getStatus in bindLabelViewHolder.
     */
    private static class SubjectLabelAdapter extends RecyclerView.Adapter {
        private Context context;
        private List<TutorSubject> subjects;

        SubjectLabelAdapter(Context context, List<TutorSubject> subjects) {
            this.context = context;
            this.subjects = subjects;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return createLabelViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            bindLabelViewHolder((SubjectLabelViewHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            return subjects.size();
        }

        @Override
        public long getItemId(int position) {
            // Item ids are plain positions, so they follow the index, not the subject.
            return position;
        }

        @NonNull
        public SubjectLabelViewHolder createLabelViewHolder(@NonNull ViewGroup viewGroup, int i) {
            return new SubjectLabelViewHolder(LayoutInflater.from(context)
                    .inflate(R.layout.layout_teacher_subject_manager_item_label, viewGroup, false));
        }

        public void bindLabelViewHolder(@NonNull SubjectLabelViewHolder holder, int position) {
            TutorSubject subject = subjects.get(position);
            holder.subjectText.setText(subject.getSubject());
            // With an empty avatar no load is made, so a recycled holder keeps the image it showed
            // before.
            if (!TextUtils.isEmpty(subject.getAvatar())) {
                Glide.with(context)
                        .load(subject.getAvatar()).into(holder.logoView);
            }

            int status = subject.getStatus();
            // Drawables are cleared first because only some branches set a left icon; without this
            // step, a 开始测试 line reused from an 已通过 line would keep the old icon.
            holder.statusText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            // Status values come from TestResult.getResult. Untested lines start a test; lines
            // that are under review, passed or failed open the record view; and a status of 4
            // starts the test again. A status that matches no branch keeps the recycled holder's
            // text, colors and listener.
            if (status == TestResult.未测试.getResult()) {
                holder.statusText.setText("开始测试");
                holder.statusText.setTextColor(Color.parseColor("#007AFF"));
                holder.submitLayout.setBackgroundResource(R.drawable.selector_rect_stroke_btn_bg);
                // The lambda captures this bind's subject, so each rebind replaces the listener
                // with one for the new subject.
                holder.submitLayout.setOnClickListener(v -> startTest(subject, v));

            } else if (status == TestResult.审核中.getResult()) {
                holder.statusText.setText("审核中");
                holder.statusText.setTextColor(Color.parseColor("#F5A623"));
                holder.statusText.setCompoundDrawablesWithIntrinsicBounds(context.getDrawable(R.mipmap.reviewing), null, null, null);
                holder.submitLayout.setBackgroundResource(R.drawable.shape_yellow_stroke_bg);
                holder.submitLayout.setOnClickListener(v -> openReviewingRecord(subject, status, v));

            } else if (status == TestResult.测试通过.getResult()) {
                holder.statusText.setText("已通过");
                holder.statusText.setTextColor(Color.WHITE);
                holder.statusText.setCompoundDrawablesWithIntrinsicBounds(context.getDrawable(R.mipmap.appove), null, null, null);
                holder.submitLayout.setBackgroundResource(R.drawable.shape_blue_bg);
                holder.submitLayout.setOnClickListener(v -> openPassedRecord(subject, status, v));

            } else if (status == TestResult.测试不通过.getResult()) {
                holder.statusText.setText("未通过");
                holder.statusText.setCompoundDrawablesWithIntrinsicBounds(context.getDrawable(R.mipmap.failure), null, null, null);
                holder.statusText.setTextColor(Color.parseColor("#F76260"));
                holder.submitLayout.setBackgroundResource(R.drawable.shape_yellow_stroke_bg);
                holder.submitLayout.setOnClickListener(v -> openFailedRecord(subject, status, v));

            } else if (status == 4) {
                holder.statusText.setText("测试中");
                holder.statusText.setTextColor(Color.parseColor("#007AFF"));
                holder.submitLayout.setBackgroundResource(R.drawable.selector_rect_stroke_btn_bg);
                holder.submitLayout.setOnClickListener(v -> retryTest(subject, v));

            }
        }

        /**
         * Passes the subject id to AbilityEvaluationHelper; the callback given with it shows the
         * load-failure toast when invoked.
         */
        private void startTest(TutorSubject subject, View v) {
            AbilityEvaluationHelper.getInstance().startEvaluation(subject.getId(), failCallback);
        }

        /**
         * Builds an AoGroup carrying only the group id and the status, wraps it in an AskQuestion
         * under "ask_question", and marks the launch as coming from a test record.
         * openPassedRecord and openFailedRecord build the same intent.
         */
        private static void openReviewingRecord(TutorSubject subject, int status, View v) {
            Intent intent = new Intent(AppInstance.getInstance().getContext(), AbilityEvaluationActivity.class);
            AskQuestion askQuestion = new AskQuestion();

            AoGroup aoGroup = new AoGroup();
            aoGroup.setGroupId(subject.getGroupId());
            aoGroup.setResult(status);

            askQuestion.setTestGroup(aoGroup);
            intent.putExtra("ask_question", askQuestion);
            intent.putExtra("isFromTestRecord", true);
            // Starting an Activity from a context that is not an Activity needs
            // FLAG_ACTIVITY_NEW_TASK, and the shared app context is what launches it here.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AppInstance.getInstance().getContext().startActivity(intent);
        }

        private static void openPassedRecord(TutorSubject subject, int status, View v) {
            Intent intent = new Intent(AppInstance.getInstance().getContext(), AbilityEvaluationActivity.class);
            AskQuestion askQuestion = new AskQuestion();

            AoGroup aoGroup = new AoGroup();
            aoGroup.setGroupId(subject.getGroupId());
            aoGroup.setResult(status);

            askQuestion.setTestGroup(aoGroup);
            intent.putExtra("ask_question", askQuestion);
            intent.putExtra("isFromTestRecord", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AppInstance.getInstance().getContext().startActivity(intent);
        }

        private static void openFailedRecord(TutorSubject subject, int status, View v) {
            Intent intent = new Intent(AppInstance.getInstance().getContext(), AbilityEvaluationActivity.class);
            AskQuestion askQuestion = new AskQuestion();

            AoGroup aoGroup = new AoGroup();
            aoGroup.setGroupId(subject.getGroupId());
            aoGroup.setResult(status);

            askQuestion.setTestGroup(aoGroup);
            intent.putExtra("ask_question", askQuestion);
            intent.putExtra("isFromTestRecord", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AppInstance.getInstance().getContext().startActivity(intent);
        }

        /**
         * One callback instance per label adapter, shared by startTest and retryTest.
         */
        AbilityEvaluationHelper.EvaluationCallback failCallback = () -> showLoadFailToast();

        private static void showLoadFailToast() {
            UIToast.show("获取测试题目失败！");
        }

        /**
         * Makes the same call as startTest; the two differ only in which status leads to them.
         */
        private void retryTest(TutorSubject subject, View v) {
            AbilityEvaluationHelper.getInstance().startEvaluation(subject.getId(), failCallback);
        }

    }

    /**
     * Holds the title, status text, logo and tappable area of one subject line; submitLayout
     * receives both the background and the click listener.
     */
    private static class SubjectLabelViewHolder extends RecyclerView.ViewHolder {
        TextView subjectText, statusText;
        RoundImageView logoView;
        View submitLayout;

        SubjectLabelViewHolder(View itemView) {
            super(itemView);
            subjectText = itemView.findViewById(R.id.tv_subject);
            statusText = itemView.findViewById(R.id.tv_submit);
            logoView = itemView.findViewById(R.id.iv_logo);
            submitLayout = itemView.findViewById(R.id.submit_layout);
        }
    }
}
