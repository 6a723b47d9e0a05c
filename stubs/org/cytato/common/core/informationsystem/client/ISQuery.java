/*
 * Stand-in for the framework's IS query: atomic conditions on the profiles of one folder of the
 * stand-in IS, or an XQuery expression over its folders, with the result type each item is read as.
 */
package org.cytato.common.core.informationsystem.client;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

import org.w3c.dom.Element;

public abstract class ISQuery<RESULT> {

	/** The Resource of a profile file; WS-resource documents are their root. */
	public static final String PROFILE_ITEM = "/Document/Data/*[local-name()='Profile']/Resource";

	final String folder;
	final String item;
	final Function<Element, RESULT> reader;
	final List<AtomicCondition> conditions = new ArrayList<AtomicCondition>();
	protected String expression;

	protected ISQuery(String folder, String item, Function<Element, RESULT> reader) {
		this.folder = folder;
		this.item = item;
		this.reader = reader;
	}

	protected ISQuery(String folder, Function<Element, RESULT> reader) {
		this(folder, PROFILE_ITEM, reader);
	}

	public void addAtomicConditions(AtomicCondition... conditions) {
		this.conditions.addAll(Arrays.asList(conditions));
	}
}
