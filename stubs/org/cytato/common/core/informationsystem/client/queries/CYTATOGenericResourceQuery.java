/*
 * Stand-in for the framework's query of the IS's Profiles/GenericResource folder.
 */
package org.cytato.common.core.informationsystem.client.queries;

import org.cytato.common.core.informationsystem.client.ISQuery;
import org.cytato.common.core.resources.CYTATOGenericResource;

public class CYTATOGenericResourceQuery extends ISQuery<CYTATOGenericResource> {

	public CYTATOGenericResourceQuery() {
		super("Profiles/GenericResource", CYTATOGenericResource::new);
	}
}
