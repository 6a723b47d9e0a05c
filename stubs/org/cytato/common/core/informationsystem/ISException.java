/*
 * Stand-in for the framework's IS failure.
 */
package org.cytato.common.core.informationsystem;

public class ISException extends Exception {

	private static final long serialVersionUID = 1L;

	public ISException(String message, Throwable cause) {
		super(message, cause);
	}
}
