/*
 * Holds a student's running totals and same-day figures, plus a list of labelled integer entries,
 * as plain bean properties with no validation. toJson writes the whole object through the shared
 * Gson instance from GsonCreator, so under Gson's default naming the field names are the JSON
 * keys.
 */
package com.zero.xbzx.api.user.model;

import com.zero.xbzx.common.okhttp.GsonCreator;

import java.util.List;

public class StudentStatistical {

	private int resolve;// 累计提问
	/**
	 * The field is a long but setDuration takes an int, so a value above Integer.MAX_VALUE can
	 * only reach it another way, such as Gson filling the field directly; the same holds for
	 * todayduration.
	 */
	private long duration;// 累计时长
	private int todayresolve;// 今日提问
	private long todayduration;// 今日时长
	private int persistday;// 连续天数
	private int todayscore;// 今日得分
	private int teachers;// 老师人数

	/**
	 * Stays null until setComments is called or JSON fills it; getComments hands back the same
	 * list without copying.
	 */
	private List<Comment> comments;

	public int getResolve() {
		return resolve;
	}

	public void setResolve(int resolve) {
		this.resolve = resolve;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public int getTodayresolve() {
		return todayresolve;
	}

	public void setTodayresolve(int todayresolve) {
		this.todayresolve = todayresolve;
	}

	public long getTodayduration() {
		return todayduration;
	}

	public void setTodayduration(int todayduration) {
		this.todayduration = todayduration;
	}

	public int getPersistday() {
		return persistday;
	}

	public void setPersistday(int persistday) {
		this.persistday = persistday;
	}

	public int getTodayscore() {
		return todayscore;
	}

	public void setTodayscore(int todayscore) {
		this.todayscore = todayscore;
	}

	public int getTeachers() {
		return teachers;
	}

	public void setTeachers(int teachers) {
		this.teachers = teachers;
	}

	public List<Comment> getComments() {
		return comments;
	}

	public void setComments(List<Comment> comments) {
		this.comments = comments;
	}

	public String toJson() {
		return GsonCreator.getGson().toJson(this);
	}

	/**
	 * One label paired with an integer value, carried inside the comments list.
	 */
	public static class Comment {
		private String label;
		private int value;

		/**
		 * @return the label
		 */
		public String getLabel() {
			return label;
		}

		/**
		 * @param label the label to set
		 */
		public void setLabel(String label) {
			this.label = label;
		}

		/**
		 * @return the value
		 */
		public int getValue() {
			return value;
		}

		/**
		 * @param value the value to set
		 */
		public void setValue(int value) {
			this.value = value;
		}

	}
}
