/*
 * Shows system notices in a RecyclerView list. onCreateViewHolder inflates one notice row, and
 * onBindViewHolder takes the SystemNotify at that position from the BaseAdapter item list.
 * bindNotice then copies the notice's title, message and creation time into the row's views.
 * addItems appends each new page to the same list and announces only the inserted range, so rows
 * already on screen are not rebound.
 */
package com.zero.xbzx.module.messagecenter.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zero.xbzx.R;
import com.zero.xbzx.api.user.model.SystemNotify;
import com.zero.xbzx.common.adapter.BaseAdapter;
import com.zero.xbzx.common.util.DateUtils2;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class NoticelistAdapter extends BaseAdapter<SystemNotify, RecyclerView.ViewHolder> {
	public NoticelistAdapter(Context context) {
		super(context);
	}

	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		View itemView = getInflater().inflate(R.layout.system_notice_item, parent, false);
		return new NoticeViewHolder(itemView);
	}

	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
		SystemNotify notify = getItems().get(position);
		// The cast holds because getItemViewType returns 0 for every position, and only
		// NoticeViewHolder is ever created.
		bindNotice((NoticeViewHolder) holder, notify, position);
	}

	@Override
	public int getItemCount() {
		return super.getItemCount();
	}

	private void bindNotice(NoticeViewHolder viewHolder, SystemNotify notify, int position) {
		if (notify != null) {
			viewHolder.titleView.setText(notify.getTitle());
			// The same createTime feeds two views: the DateUtils2 text here, and below a calendar
			// date built with new Date, which reads the value as milliseconds since the epoch.
			viewHolder.dateView.setText(DateUtils2.formatTime(notify.getCreateTime()));
			viewHolder.updateTimeView.setText(new SimpleDateFormat("yyyy年MM月dd日").format(new Date(notify.getCreateTime())));
			viewHolder.contentView.setText(notify.getMessage());
		}
	}


	@Override
	public void addItems(@Nullable List<SystemNotify> items) {
		// A null or empty page changes nothing and sends no notification.
		if (items != null && items.size() > 0) {
			// The size before appending is the first new position: with 10 rows and 5 new items,
			// positions 10 to 14 are announced as inserted.
			int lastSize = getItems().size();
			getItems().addAll(items);
			notifyItemRangeInserted(lastSize, items.size());
		}
	}

	@Override
	public long getItemId(int position) {
		// The row id is simply the position, so it follows the index rather than the notice.
		return position;

	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	class NoticeViewHolder extends RecyclerView.ViewHolder {
		private TextView updateTimeView, dateView, titleView, contentView;

		NoticeViewHolder(View itemView) {
			super(itemView);
			updateTimeView = (TextView) itemView.findViewById(R.id.tv_notice_update_time);
			dateView = (TextView) itemView.findViewById(R.id.tv_notice_date);
			titleView = (TextView) itemView.findViewById(R.id.tv_notice_title);
			contentView = (TextView) itemView.findViewById(R.id.notice_content);
		}
	}
}
