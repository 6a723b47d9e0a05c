/*
 * Stand-in for the framework's log: hands each call on to a log4j logger.
 */
package org.cytato.common.core.utils.logging;

import org.apache.log4j.Logger;

public abstract class CYTATOLog {

	protected final Logger logger;

	protected CYTATOLog(Class<?> owner) {
		logger = Logger.getLogger(owner);
	}

	public void info(String message) {
		logger.info(message);
	}

	public void debug(String message) {
		logger.debug(message);
	}

	public void error(String message) {
		logger.error(message);
	}

	public void error(String message, Exception e) {
		logger.error(message, e);
	}

	public void error(Exception e) {
		logger.error(e.getMessage(), e);
	}
}
