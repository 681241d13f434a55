/*
 * Hands out one process-wide WseLogger so that all callers share it.
 */
package com.ibm.se.cmn.utils.logger;

public class RuntimeLogger
{
	private static final WseLogger logger = new WseLogger();

	public static WseLogger singleton() {
		return logger;
	}
}
