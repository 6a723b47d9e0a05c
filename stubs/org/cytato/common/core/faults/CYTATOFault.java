/*
 * Stand-in for the framework's checked fault.
 */
package org.cytato.common.core.faults;

public class CYTATOFault extends Exception {

	private static final long serialVersionUID = 1L;
}
