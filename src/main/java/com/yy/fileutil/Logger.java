/*
 * Logging contract with tagged messages at info, warn, error, debug and verbose levels; one error
 * overload also takes a Throwable.
 */
package com.yy.fileutil;

public interface Logger
{
	public void info(String sTag, String sMessage);
	public void warn(String sTag, String sMessage);
	public void error(String sTag, String sMessage);
	public void error(String sTag, String sMessage, Throwable t);
	public void debug(String sTag, String sMessage);
	public void verbose(String sTag, String sMessage);
}
