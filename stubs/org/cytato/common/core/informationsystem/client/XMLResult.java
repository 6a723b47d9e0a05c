/*
 * Stand-in for the framework's generic query result: one result node, as XML.
 */
package org.cytato.common.core.informationsystem.client;

import java.io.StringWriter;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;

public class XMLResult {

	private final String xml;

	public XMLResult(Element result) {
		StringWriter writer = new StringWriter();
		try {
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			transformer.transform(new DOMSource(result), new StreamResult(writer));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		xml = writer.toString();
	}

	@Override
	public String toString() {
		return xml;
	}
}
