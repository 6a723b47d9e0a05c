/*
 * Stand-in for the framework's Information System client. The IS is a folder, named by the system
 * property cytato.is.dir, read anew at each query: Profiles/<Type>/*.xml each hold one
 * Document/Data/is:Profile/Resource, WSResources/*.xml one WS-resource Document. The XQuery path
 * collection("/db/X") is that folder's X, and expressions run through Saxon-HE.
 */
package org.cytato.common.core.informationsystem.client;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import net.sf.saxon.resource.DirectoryCollection;
import net.sf.saxon.s9api.DOMDestination;
import net.sf.saxon.s9api.Processor;
import net.sf.saxon.s9api.SaxonApiException;
import net.sf.saxon.s9api.XQueryCompiler;
import net.sf.saxon.s9api.XdmItem;

import org.cytato.common.core.informationsystem.ISException;
import org.cytato.common.core.scope.CYTATOScope;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ISClient {

	public static final String IS_DIR = "cytato.is.dir";

	public static class ISMalformedQueryException extends ISException {
		private static final long serialVersionUID = 1L;

		public ISMalformedQueryException(String message, Throwable cause) {
			super(message, cause);
		}
	}

	public static class ISUnsupportedQueryException extends ISException {
		private static final long serialVersionUID = 1L;

		public ISUnsupportedQueryException(String message, Throwable cause) {
			super(message, cause);
		}
	}

	@SuppressWarnings("deprecation")
	public <QUERY extends ISQuery<?>> QUERY getQuery(Class<QUERY> type) throws InstantiationException, IllegalAccessException {
		return type.newInstance();
	}

	/** The folder of the stand-in IS. */
	public static File folder() throws ISException {
		String dir = System.getProperty(IS_DIR);
		if (dir == null || !new File(dir).isDirectory())
			throw new ISException("No Information System: set -D" + IS_DIR + " to its folder (now " + dir + ")", null);
		return new File(dir);
	}

	/** Profiles of one query's folder whose Scopes/Scope holds scope and that meet every condition. */
	public <RESULT> List<RESULT> execute(ISQuery<RESULT> query, CYTATOScope scope)
			throws ISMalformedQueryException, ISUnsupportedQueryException, ISException {
		if (query.expression != null)
			return xquery(query);
		List<RESULT> results = new ArrayList<RESULT>();
		for (Element item : items(new File(folder(), query.folder), query.item)) {
			boolean matches = holds(item, "/Scopes/Scope", scope.toString());
			for (AtomicCondition condition : query.conditions)
				matches = matches && holds(item, condition.path, condition.value);
			if (matches)
				results.add(query.reader.apply(item));
		}
		return results;
	}

	/** The item elements of each XML file of folder, in file-name order. */
	public static List<Element> items(File folder, String item) throws ISException {
		List<Element> items = new ArrayList<Element>();
		File[] files = folder.listFiles((dir, name) -> name.endsWith(".xml"));
		if (files == null)
			return items;
		Arrays.sort(files);
		for (File file : files) {
			NodeList found = select(parse(file), item);
			for (int i = 0; i < found.getLength(); i++)
				items.add((Element) found.item(i));
		}
		return items;
	}

	public static Document parse(File file) throws ISException {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			return factory.newDocumentBuilder().parse(file);
		} catch (Exception e) {
			throw new ISException("Unreadable profile " + file, e);
		}
	}

	/** The nodes at path, taken from context. */
	public static NodeList select(Object context, String path) throws ISException {
		try {
			return (NodeList) XPathFactory.newInstance().newXPath().evaluate(path, context, XPathConstants.NODESET);
		} catch (Exception e) {
			throw new ISMalformedQueryException("Bad path " + path, e);
		}
	}

	/** Whether a node at path, taken from the item, has that value. */
	static boolean holds(Element item, String path, String value) throws ISException {
		NodeList nodes = select(item, "." + path);
		for (int i = 0; i < nodes.getLength(); i++)
			if (nodes.item(i).getTextContent().equals(value))
				return true;
		return false;
	}

	private <RESULT> List<RESULT> xquery(ISQuery<RESULT> query) throws ISException {
		File folder = folder();
		Processor processor = new Processor(false);
		processor.getUnderlyingConfiguration().setCollectionFinder((context, uri) ->
				new DirectoryCollection(context.getConfiguration(), uri,
						new File(folder, uri.substring(uri.indexOf("/db/") + 4)), null));
		List<RESULT> results = new ArrayList<RESULT>();
		try {
			XQueryCompiler compiler = processor.newXQueryCompiler();
			compiler.setBaseURI(folder.toURI());
			for (XdmItem item : compiler.compile(query.expression).load().evaluate()) {
				if (item.isAtomicValue())
					throw new ISUnsupportedQueryException("Not a node: " + item, null);
				Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
				processor.writeXdmValue(item, new DOMDestination(document));
				results.add(query.reader.apply(document.getDocumentElement()));
			}
		} catch (SaxonApiException e) {
			throw new ISMalformedQueryException(e.getMessage(), e);
		} catch (javax.xml.parsers.ParserConfigurationException e) {
			throw new ISException(e.getMessage(), e);
		}
		return results;
	}
}
