/*
 * RecyclerView adapter that shows SubjectAbility items as rows with a title, the update date and
 * time, and a description, plus a detail view that opens the teacher subject manager screen.
 * onCreateViewHolder inflates each row into a TestViewHolder. onBindViewHolder hands the holder to
 * bindTestViewHolder, which reads the item through the base adapter's getItem. The constructor's
 * Context is kept for starting that screen.
 */
package com.zero.xbzx.module.answer.view.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zero.xbzx.R;
import com.zero.xbzx.api.user.model.SubjectAbility;
import com.zero.xbzx.common.adapter.BaseAdapter;
import com.zero.xbzx.module.usercenter.presenter.TeacherSubjectManagerActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TeacherTestAdapter extends BaseAdapter {

    /**
     * Kept here so the click handler can start an activity.
     */
    private Context context;

    @SuppressLint("SimpleDateFormat")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever builds TestViewHolder instances.
        bindTestViewHolder((TestViewHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createTestViewHolder(parent, viewType);
    }

    public TeacherTestAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @NonNull
    public TestViewHolder createTestViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches rows itself; parent still supplies
        // the layout params.
        return new TestViewHolder(getInflater().inflate(R.layout.teacher_test_item_layout,parent, false));
    }

    class TestViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView;
        private TextView dateView;
        private TextView timeView;
        private TextView contentView;
        private View detailView;

        TestViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_title);
            dateView = itemView.findViewById(R.id.tv_date);
            timeView = itemView.findViewById(R.id.tv_time);
            contentView = itemView.findViewById(R.id.tv_content);
            detailView = itemView.findViewById(R.id.detail);
        }
    }

    @SuppressLint("SimpleDateFormat")
    public void bindTestViewHolder(@NonNull TestViewHolder viewHolder, int position) {
        // Items are taken to be SubjectAbility; a null item skips all binding for this row.
        SubjectAbility subjectAbility = (SubjectAbility) getItem(position);
        if (subjectAbility!=null) {
            viewHolder.titleView.setText(subjectAbility.getTitle());
            // updateTime is read as epoch milliseconds and formatted in the default time zone, so
            // one value gives, for example, "03月05日" here and "14:07" below.
            SimpleDateFormat md = new SimpleDateFormat("MM月dd日");
            viewHolder.dateView.setText(md.format(new Date(subjectAbility.getUpdateTime())));
            SimpleDateFormat hh = new SimpleDateFormat("HH:mm");
            viewHolder.timeView.setText(hh.format(new Date(subjectAbility.getUpdateTime())));
            viewHolder.contentView.setText(subjectAbility.getDescription());
            // Set on every bind, so a recycled row gets a new listener; the handler opens the same
            // screen whatever the item.
            viewHolder.detailView.setOnClickListener(v-> openSubjectManager(v));
        }
    }

    private void openSubjectManager(View v) {
        Intent intent = new Intent(context, TeacherSubjectManagerActivity.class);
        context.startActivity(intent);
    }
}
