/*
 * Stand-in for the framework's GHN context: the implementation of a client is the stand-in class
 * itself.
 */
package org.cytato.common.core.contexts;

public class GHNContext {

	public static <T> T getImplementation(Class<T> type) throws ReflectiveOperationException {
		return type.getDeclaredConstructor().newInstance();
	}
}
