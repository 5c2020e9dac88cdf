/*
 * Appends TraceRecords to daily files on a single HandlerThread, created on the first enqueue.
 * Message 1 writes a record and pushes message 2 back to five seconds later, so the file closes
 * once writes pause and old files are pruned then. The writer state lives in the handler and is
 * used only on that thread.
 */
package com.zero.xbzx.common.log;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

class TraceWriter {

	private static final DateFormat dayFormat;

	static {
		dayFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
		dayFormat.setTimeZone(TimeZone.getDefault());
	}

	static void enqueue(final TraceRecord record) {
		TraceWriter.getHandler().obtainMessage(1, record).sendToTarget();
	}

	private static File traceDir = new File(TraceConfig.getTracePath());

	static {
		if (!traceDir.exists()) {
			traceDir.mkdirs();
		}
	}

	private static Handler handler;

	private static Handler getHandler() {
		synchronized (TraceWriter.dayFormat) {
			if (TraceWriter.handler == null) {

				final HandlerThread thread = new HandlerThread("tracer");
				thread.start();

				TraceWriter.handler = new Handler(thread.getLooper(), new TraceWriter.TraceWriteHandler());
			}
			return TraceWriter.handler;
		}
	}

	private static class TraceWriteHandler implements Handler.Callback {

		private long lastCleanup = 0;

		private String currentFile = null;

		private PrintWriter writer = null;

		private void closeWriter() {

			if (writer != null) {
				try {
					writer.close();
				} catch (final Exception e) {
				}
			}

			writer = null;
		}

		@Override
		public boolean handleMessage(final Message msg) {

			switch (msg.what) {
			default:
				break;
			case 1:

				final TraceRecord record = (TraceRecord) msg.obj;

				// The name is the tag plus the date at write time; for example, tag Net gives
				// Net_, then yyyyMMdd, then .txt. A new tag or a new day closes the open writer,
				// and the new file is opened in append mode.
				final String fileName = String.format("%s_%s.txt", record.getTag(),
						TraceWriter.dayFormat.format(new Date()));

				if (!fileName.equals(currentFile)) {
					closeWriter();
				}

				try {

					if (writer == null) {
						currentFile = fileName;
						final File file = new File(TraceWriter.traceDir, fileName);
						writer = new PrintWriter(new FileWriter(file, true));
					}

					writer.println(record.getLine());
					writer.flush();

					TraceWriter.getHandler().removeMessages(2);
					TraceWriter.getHandler().sendEmptyMessageDelayed(2, 5000);
				} catch (final Exception ex) {
					ex.printStackTrace();
					// With the writer now null, the next record reopens its file.
					closeWriter();
				}

				return true;

			case 2:

				closeWriter();

				final long dayMillis = TimeUnit.DAYS.toMillis(1);
				// Epoch millis rounded down to a UTC day boundary. lastCleanup starts at 0, so the
				// first close prunes; since both values are whole days, "more than one day" means
				// pruning runs at most every second day.
				final long todayMillis = System.currentTimeMillis() / dayMillis * dayMillis;

				if (Math.abs(todayMillis - lastCleanup) > TimeUnit.DAYS.toMillis(1)) {

					lastCleanup = todayMillis;

					for (final File file : TraceWriter.traceDir.listFiles()) {
						final long timeMillis = file.lastModified() / dayMillis * dayMillis;
						// Keeps files modified on day D (today) down to D-2 and deletes those from
						// D-3 or earlier.
						if (Math.abs(todayMillis - timeMillis) > TimeUnit.DAYS.toMillis(2)) {

							file.delete();
						}
					}
				}

				return true;
			}
			return true;
		}

	}

}
