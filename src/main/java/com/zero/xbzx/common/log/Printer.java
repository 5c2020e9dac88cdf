package com.zero.xbzx.common.log;

/**
 * Implementations return the android.util.Log result, or 0 when nothing reached logcat.
 */
interface Printer {

	/**
	 * Prints out String.
	 * 
	 * @param paramString
	 *            The string to print
	 */
	int printLine(String tag, String paramString);

	/**
	 * Prints out an string from array of Objects.
	 * 
	 * @param paramString
	 *            The string to print
	 */
	int printArray(String tag, Object[] paramString);

}
