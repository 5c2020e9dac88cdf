package com.zero.xbzx.common.log;

/**
 * The tag chooses the trace file; TraceRecorder drops records whose tag is empty.
 */
interface TraceSink {

	/**
	 * Record the string line, only the message.
	 * 
	 * @param paramString
	 *            The string message
	 */
	void record(String tag,String paramString);
}
