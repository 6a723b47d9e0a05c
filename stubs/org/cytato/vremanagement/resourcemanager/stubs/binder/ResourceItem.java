/*
 * Stand-in for the ResourceManager's request bean ResourceItem.
 */
package org.cytato.vremanagement.resourcemanager.stubs.binder;

public class ResourceItem {

	private String id;
	private String type;

	public String getID() {
		return id;
	}

	public void setID(String id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
