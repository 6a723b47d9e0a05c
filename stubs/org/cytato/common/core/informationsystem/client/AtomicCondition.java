/*
 * Stand-in for the framework's query condition: the node at path, taken from the profile's
 * Resource, has the given value.
 */
package org.cytato.common.core.informationsystem.client;

public class AtomicCondition {

	final String path;
	final String value;

	public AtomicCondition(String path, String value) {
		this.path = path;
		this.value = value;
	}
}
