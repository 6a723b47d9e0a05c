/*
 * Stand-in for the framework's scope: a scope is known by its name, such as /cytato/devsec.
 */
package org.cytato.common.core.scope;

public class CYTATOScope {

	private final String name;

	private CYTATOScope(String name) {
		this.name = name;
	}

	public static CYTATOScope getScope(String name) {
		return new CYTATOScope(name);
	}

	@Override
	public String toString() {
		return name;
	}
}
