/*
 * Stand-in for the framework's XQuery over the whole IS; each result node is an XMLResult.
 */
package org.cytato.common.core.informationsystem.client.queries;

import org.cytato.common.core.informationsystem.client.ISQuery;
import org.cytato.common.core.informationsystem.client.XMLResult;

public class CYTATOGenericQuery extends ISQuery<XMLResult> {

	public CYTATOGenericQuery() {
		super(null, XMLResult::new);
	}

	public void setExpression(String expression) {
		this.expression = expression;
	}
}
