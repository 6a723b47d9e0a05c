/*
 * Stand-in for the framework's GCUBEMCollection profile.
 */
package org.cytato.common.core.resources;

import org.w3c.dom.Element;

public class GCUBEMCollection extends CYTATOResource {

	public GCUBEMCollection(Element resource) {
		super(resource);
	}
}
