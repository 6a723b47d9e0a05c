/*
 * Stand-in for the framework's query of the IS's Profiles/Service folder.
 */
package org.cytato.common.core.informationsystem.client.queries;

import org.cytato.common.core.informationsystem.client.ISQuery;
import org.cytato.common.core.resources.CYTATOService;

public class CYTATOServiceQuery extends ISQuery<CYTATOService> {

	public CYTATOServiceQuery() {
		super("Profiles/Service", CYTATOService::new);
	}
}
