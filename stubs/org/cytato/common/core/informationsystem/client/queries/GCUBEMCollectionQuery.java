/*
 * Stand-in for the framework's query of the IS's Profiles/MetadataCollection folder.
 */
package org.cytato.common.core.informationsystem.client.queries;

import org.cytato.common.core.informationsystem.client.ISQuery;
import org.cytato.common.core.resources.GCUBEMCollection;

public class GCUBEMCollectionQuery extends ISQuery<GCUBEMCollection> {

	public GCUBEMCollectionQuery() {
		super("Profiles/MetadataCollection", GCUBEMCollection::new);
	}
}
