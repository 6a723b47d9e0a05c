/*
 * Stand-in for the ResourceManager's request bean SoftwareList.
 */
package org.cytato.vremanagement.resourcemanager.stubs.binder;

public class SoftwareList {

	private PackageItem[] software;

	public PackageItem[] getSoftware() {
		return software;
	}

	public void setSoftware(PackageItem[] software) {
		this.software = software;
	}
}
