/*
 * Top tree node for a service container registry, showing one child per registered container or a
 * single placeholder when there are none. Any event delivered to the node discards the children,
 * so the next build reads the registry afresh.
 */
package com.rentatix.service.console;

import de.obvara.service.container.IServiceContainerContainer;
import de.obvara.service.container.IServiceContainerRegistry;
import de.obvara.tools.event.Event;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.tree.CommonNode;
import de.obvara.tools.tree.CommonNodeFactory;
import de.obvara.tools.tree.NoneNode;

public class ServiceContainerRegistryNode extends CommonNode {

	public static final CommonNodeFactory<ServiceContainerRegistryNode> FACTORY = new CommonNodeFactory<ServiceContainerRegistryNode>() {
		@Override
		public ServiceContainerRegistryNode createNode(CommonNode parent, Object object) {
			return new ServiceContainerRegistryNode(parent, (IServiceContainerRegistry) object);
		}
	};

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private CommonNode none;

	protected ServiceContainerRegistryNode(CommonNode parent, IServiceContainerRegistry object) {
		super(parent, object);
		// The placeholder is made once and returned for every empty build.
		none = new NoneNode(this, this);
	}

	@Override
	protected String basicGetIconName() {
		return "icons/service/servicecontainerregistry";
	}

	@Override
	protected String basicGetLabel() {
		// The label comes from the package message bundle, not a literal.
		return Msg.getString("ServiceContainerRegistryNode.label");
	}

	@Override
	protected CommonNode[] basicCreateChildren() {
		IServiceContainerContainer[] serviceContainers = getObject().getServiceContainers();
		// An empty registry yields a one-element array holding the placeholder, never an empty
		// array.
		if (serviceContainers.length == 0) {
			return new CommonNode[] { none };
		}
		CommonNode[] nodes = new CommonNode[serviceContainers.length];
		int i = 0;
		for (IServiceContainerContainer service : serviceContainers) {
			// Child nodes are obtained through the container node factory in registry order, one
			// per container.
			nodes[i++] = CommonNode.getNode(this, ServiceContainerNode.FACTORY,
					service);
		}
		return nodes;

	}

	@Override
	public IServiceContainerRegistry getObject() {
		return (IServiceContainerRegistry) super.getObject();
	}

	@Override
	protected void onEvent(Event event) {
		// rebuild children upon model change
		unlinkChildren();
	}

}
