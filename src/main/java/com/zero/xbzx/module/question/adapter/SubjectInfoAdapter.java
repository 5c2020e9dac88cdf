/*
 * Shows subjects in a RecyclerView and lets the user pick one by tapping its icon. setSubjects
 * replaces the list and redraws it. Each bound row loads one of two icon URLs from the subject's
 * "|"-separated icon string, chosen by its selected flag. A tap clears every flag, marks the
 * tapped subject, stores it for getSelectedSubject, writes its name into the hint view and redraws
 * all rows so the icons swap.
 */
package com.zero.xbzx.module.question.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zero.xbzx.AppInstance;
import com.zero.xbzx.R;
import com.zero.xbzx.api.question.SubjectInfo;
import com.zero.xbzx.common.glide.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class SubjectInfoAdapter extends RecyclerView.Adapter {

    /**
     * Adapter-owned list: setSubjects clears and refills it instead of keeping the caller's
     * reference.
     */
    private List<SubjectInfo> subjects = new ArrayList<>();
    private TextView hintView;
    /**
     * Stays null until the first tap, and setSubjects does not reset it.
     */
    private SubjectInfo selectedSubject;

    public SubjectInfoAdapter(TextView hintView) {
        this.hintView = hintView;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SubjectViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_subject, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof SubjectViewHolder) {
            bindSubjectItem(((SubjectViewHolder) holder), position);
        }
    }

    @Override
    public int getItemCount() {
        return subjects.size();
    }

    private void bindSubjectItem(SubjectViewHolder holder, final int position) {
        SubjectInfo subjectInfo = subjects.get(position);
        holder.subjectNameView.setText(subjectInfo.getName());
        String iconUrl = subjectInfo.getIcon();
        if (iconUrl != null) {
            // Index 0 holds the unselected icon and index 1 the selected one. A string with no "|"
            // leaves index 1 null: "a.png" gives ["a.png", null].
            String[] splitStr = splitIcons(iconUrl);
            if (subjects.get(position).isSelected()) {
                ImageLoader.with(AppInstance.getInstance().getContext()).load(splitStr[1].trim()).into(holder.subjectIconView);
            } else {
                ImageLoader.with(AppInstance.getInstance().getContext()).load(splitStr[0].trim()).into(holder.subjectIconView);
            }
        }
        holder.subjectIconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing every flag first keeps at most one subject selected.
                for (int i = 0; i < subjects.size(); i++) {
                    subjects.get(i).setSelected(false);
                }
                subjects.get(position).setSelected(true);
                selectedSubject = subjects.get(position);
                hintView.setText("这道题属于:" + subjects.get(position).getName());
                // A full refresh is needed because both the previously selected row and the newly
                // selected row must reload their icons.
                notifyDataSetChanged();
            }
        });
    }

    public SubjectInfo getSelectedSubject() {
        return selectedSubject;
    }

    /**
     * StringTokenizer skips empty tokens, so "a||b" yields ["a", "b"], the same as "a|b".
     */
    private String[] splitIcons(String iconUrl) {
        String[] tempStr = new String[2];
        int n = 0;
        StringTokenizer stringTokenizer = new StringTokenizer(iconUrl, "|");
        while (stringTokenizer.hasMoreTokens()) {
            tempStr[n] = stringTokenizer.nextToken();
            n++;
        }
        return tempStr;
    }

    class SubjectViewHolder extends RecyclerView.ViewHolder {

        private TextView subjectNameView;
        private ImageView subjectIconView;

        SubjectViewHolder(View itemView) {
            super(itemView);
            subjectNameView = (TextView) itemView.findViewById(R.id.subject_info);
            subjectIconView = (ImageView) itemView.findViewById(R.id.item_grid_image);
        }

    }

    public void setSubjects(List<SubjectInfo> subjects) {
        this.subjects.clear();
        if (subjects != null) {
            this.subjects.addAll(subjects);
        }
        // Notifies even for null input, so a cleared list is still redrawn empty.
        notifyDataSetChanged();
    }

}
