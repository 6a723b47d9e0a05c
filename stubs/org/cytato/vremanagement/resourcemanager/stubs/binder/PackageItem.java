/*
 * Stand-in for the ResourceManager's request bean PackageItem.
 */
package org.cytato.vremanagement.resourcemanager.stubs.binder;

public class PackageItem {

	private String serviceClass;
	private String serviceName;
	private String serviceVersion;
	private String targetGHNName;

	public String getServiceClass() {
		return serviceClass;
	}

	public void setServiceClass(String serviceClass) {
		this.serviceClass = serviceClass;
	}

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public String getServiceVersion() {
		return serviceVersion;
	}

	public void setServiceVersion(String serviceVersion) {
		this.serviceVersion = serviceVersion;
	}

	public String getTargetGHNName() {
		return targetGHNName;
	}

	public void setTargetGHNName(String targetGHNName) {
		this.targetGHNName = targetGHNName;
	}
}
