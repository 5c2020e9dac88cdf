package com.zero.xbzx.common.log;

/**
 * Severities from least to most severe; logAtLevel logs nothing for Fatal.
 */
public enum LogLevel {
	Verbose, Debug, Info, Warn, Error, Fatal, Assert
}
