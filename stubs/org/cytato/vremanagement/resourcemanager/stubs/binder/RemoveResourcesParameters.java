/*
 * Stand-in for the ResourceManager's request bean RemoveResourcesParameters.
 */
package org.cytato.vremanagement.resourcemanager.stubs.binder;

public class RemoveResourcesParameters {

	private SoftwareList software;
	private String targetScope;

	public SoftwareList getSoftware() {
		return software;
	}

	public void setSoftware(SoftwareList software) {
		this.software = software;
	}

	public String getTargetScope() {
		return targetScope;
	}

	public void setTargetScope(String targetScope) {
		this.targetScope = targetScope;
	}
}
