/*
 * Stand-in for the framework's query of the IS's Profiles/Collection folder.
 */
package org.cytato.common.core.informationsystem.client.queries;

import org.cytato.common.core.informationsystem.client.ISQuery;
import org.cytato.common.core.resources.CYTATOCollection;

public class CYTATOCollectionQuery extends ISQuery<CYTATOCollection> {

	public CYTATOCollectionQuery() {
		super("Profiles/Collection", CYTATOCollection::new);
	}
}
