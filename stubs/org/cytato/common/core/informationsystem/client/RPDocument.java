/*
 * Stand-in for the framework's WS-resource document: its Endpoint is the resource's address.
 */
package org.cytato.common.core.informationsystem.client;

import org.apache.axis.message.addressing.EndpointReferenceType;
import org.cytato.common.core.resources.CYTATOResource;
import org.w3c.dom.Element;

public class RPDocument {

	private final Element document;

	public RPDocument(Element document) {
		this.document = document;
	}

	public EndpointReferenceType getEndpoint() {
		return CYTATOResource.reference(document.getElementsByTagName("Endpoint").item(0).getTextContent());
	}
}
