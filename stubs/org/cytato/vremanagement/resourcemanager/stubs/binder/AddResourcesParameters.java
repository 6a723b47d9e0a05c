/*
 * Stand-in for the ResourceManager's request bean AddResourcesParameters.
 */
package org.cytato.vremanagement.resourcemanager.stubs.binder;

public class AddResourcesParameters {

	private SoftwareList software;
	private ResourceList resources;
	private String targetScope;

	public SoftwareList getSoftware() {
		return software;
	}

	public void setSoftware(SoftwareList software) {
		this.software = software;
	}

	public ResourceList getResources() {
		return resources;
	}

	public void setResources(ResourceList resources) {
		this.resources = resources;
	}

	public String getTargetScope() {
		return targetScope;
	}

	public void setTargetScope(String targetScope) {
		this.targetScope = targetScope;
	}
}
