/*
 * Stand-in for the framework's query of the IS's Profiles/GHN folder.
 */
package org.cytato.common.core.informationsystem.client.queries;

import org.cytato.common.core.informationsystem.client.ISQuery;
import org.cytato.common.core.resources.CYTATOHostingNode;

public class GCUBEGHNQuery extends ISQuery<CYTATOHostingNode> {

	public GCUBEGHNQuery() {
		super("Profiles/GHN", CYTATOHostingNode::new);
	}
}
