/*
 * Stand-in for the ResourceManager's request bean ResourceList.
 */
package org.cytato.vremanagement.resourcemanager.stubs.binder;

public class ResourceList {

	private ResourceItem[] resource;

	public ResourceItem[] getResource() {
		return resource;
	}

	public void setResource(ResourceItem[] resource) {
		this.resource = resource;
	}
}
