/*
 * Stand-in for the framework's software package: a package with Files/File.
 */
package org.cytato.common.core.resources.service;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Software extends Package {

	public Software(Element pack) {
		super(pack);
	}

	public List<String> getFiles() {
		List<String> files = new ArrayList<String>();
		NodeList nodes = pack.getElementsByTagName("File");
		for (int i = 0; i < nodes.getLength(); i++)
			files.add(nodes.item(i).getTextContent());
		return files;
	}
}
