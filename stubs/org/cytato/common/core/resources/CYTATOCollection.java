/*
 * Stand-in for the framework's CYTATOCollection profile.
 */
package org.cytato.common.core.resources;

import org.w3c.dom.Element;

public class CYTATOCollection extends CYTATOResource {

	public CYTATOCollection(Element resource) {
		super(resource);
	}
}
