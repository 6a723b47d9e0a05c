/*
 * Stand-in for the framework's CYTATOGenericResource profile.
 */
package org.cytato.common.core.resources;

import org.w3c.dom.Element;

public class CYTATOGenericResource extends CYTATOResource {

	public CYTATOGenericResource(Element resource) {
		super(resource);
	}
}
