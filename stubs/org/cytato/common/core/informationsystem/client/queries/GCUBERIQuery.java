/*
 * Stand-in for the framework's query of the IS's running instances, by conditions or by an XQuery.
 */
package org.cytato.common.core.informationsystem.client.queries;

import org.cytato.common.core.informationsystem.client.ISQuery;
import org.cytato.common.core.resources.CYTATORunningInstance;

public class GCUBERIQuery extends ISQuery<CYTATORunningInstance> {

	public GCUBERIQuery() {
		super("Profiles/RunningInstance", CYTATORunningInstance::new);
	}

	public void setExpression(String expression) {
		this.expression = expression;
	}
}
