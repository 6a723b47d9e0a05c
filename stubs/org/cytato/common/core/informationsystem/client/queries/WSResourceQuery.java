/*
 * Stand-in for the framework's query of the IS's WS-resource documents (folder WSResources).
 */
package org.cytato.common.core.informationsystem.client.queries;

import org.cytato.common.core.informationsystem.client.ISQuery;
import org.cytato.common.core.informationsystem.client.RPDocument;

public class WSResourceQuery extends ISQuery<RPDocument> {

	public WSResourceQuery() {
		super("WSResources", "/Document", RPDocument::new);
	}
}
