package com.zero.xbzx.common.log;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * One trace line plus the tag that picks its file. The timestamp is taken on the caller's thread
 * when the record is built, not when it is written, and is formatted as yy/MM/dd HH:mm:ss before
 * ": " and the message.
 */
class TraceRecord {

	private static final DateFormat timeFormat;

	static {
		timeFormat = new SimpleDateFormat("yy/MM/dd HH:mm:ss", Locale.getDefault());
		timeFormat.setTimeZone(TimeZone.getDefault());
	}

	private String text;

	private String tag;

	TraceRecord(String tag,String paramString) {
		this.tag = tag;
		String time;
		// SimpleDateFormat is not thread-safe, so the shared instance is locked while it formats.
		synchronized (timeFormat) {
			time = timeFormat.format(new Date());
		}
		text = String.format("%s: %s", time, paramString);
	}

	/**
	 * Get the entry line.
	 * 
	 * @return text The line
	 */
	String getLine() {
		return text;
	}

	public String getTag() {
		return tag;
	}
}
