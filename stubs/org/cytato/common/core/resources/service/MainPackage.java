/*
 * Stand-in for the framework's main package of a service: the one that runs as a WSRF service.
 */
package org.cytato.common.core.resources.service;

import org.w3c.dom.Element;

public class MainPackage extends Package {

	public MainPackage(Element pack) {
		super(pack);
	}
}
