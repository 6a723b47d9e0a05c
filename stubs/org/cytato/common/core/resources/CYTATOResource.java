/*
 * Stand-in for the framework's resource profile, read from the Resource element of the stand-in IS.
 */
package org.cytato.common.core.resources;

import org.apache.axis.message.addressing.Address;
import org.apache.axis.message.addressing.EndpointReferenceType;
import org.cytato.common.core.informationsystem.client.ISClient;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public abstract class CYTATOResource {

	protected final Element resource;

	protected CYTATOResource(Element resource) {
		this.resource = resource;
	}

	public String getID() {
		return text("ID");
	}

	/** The text of the first node at path below the Resource, or null. */
	protected String text(String path) {
		NodeList nodes = nodes(path);
		return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent();
	}

	protected NodeList nodes(String path) {
		try {
			return ISClient.select(resource, path);
		} catch (Exception e) {
			throw new IllegalArgumentException(path, e);
		}
	}

	/** A reference holding only this address. */
	public static EndpointReferenceType reference(String address) {
		EndpointReferenceType reference = new EndpointReferenceType();
		try {
			reference.setAddress(new Address(address));
		} catch (Exception e) {
			throw new IllegalArgumentException(address, e);
		}
		return reference;
	}
}
