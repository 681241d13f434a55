/*
 * Writes FINE trace entries and SEVERE error entries to one java.util.logging logger. Each entry
 * is tagged with the caller's class and method name.
 */
package com.ibm.se.cmn.utils.logger;

import java.util.logging.Level;
import java.util.logging.Logger;

public class WseLogger
{
	private final Logger logger = Logger.getLogger("com.ibm.atlas");

	public boolean isFineTraceEnabled() {
		return logger.isLoggable(Level.FINE);
	}

	public void traceFine(Object source, String method, String message) {
		// The source object must not be null, because its class names the entry.
		logger.logp(Level.FINE, source.getClass().getName(), method, message);
	}

	public void exception(Object source, String method, Throwable ex) {
		logger.logp(Level.SEVERE, source.getClass().getName(), method, ex.toString(), ex);
	}

	public void error(Object source, String method, String message) {
		logger.logp(Level.SEVERE, source.getClass().getName(), method, message);
	}
}
