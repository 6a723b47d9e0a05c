/*
 * Stand-in for the framework's GHN profile: its name is Profile/GHNDescription/Name.
 */
package org.cytato.common.core.resources;

import org.w3c.dom.Element;

public class CYTATOHostingNode extends CYTATOResource {

	public class NodeDescription {
		public String getName() {
			return text("Profile/GHNDescription/Name");
		}
	}

	public CYTATOHostingNode(Element resource) {
		super(resource);
	}

	public NodeDescription getNodeDescription() {
		return new NodeDescription();
	}
}
