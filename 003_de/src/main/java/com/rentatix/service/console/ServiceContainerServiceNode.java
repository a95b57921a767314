/*
 * Tree node for one service deployed in a container. Its children are one row per init parameter
 * of the service's configuration, followed by a node for the service object itself. The label
 * shows the service id and qualified path. Any event discards the children, so they are rebuilt
 * from the current configuration.
 */
package com.rentatix.service.console;

import de.obvara.service.api.IServiceConfig;
import de.obvara.service.container.IServiceContainerService;
import de.obvara.tools.event.Event;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.tree.CommonNode;
import de.obvara.tools.tree.CommonNodeFactory;

import java.util.ArrayList;
import java.util.List;

public class ServiceContainerServiceNode extends
		CommonNode<IServiceContainerService> {

	public static final CommonNodeFactory<ServiceContainerServiceNode> FACTORY = new CommonNodeFactory<ServiceContainerServiceNode>() {
		@Override
		public ServiceContainerServiceNode createNode(CommonNode parent,
				Object object) {
			return new ServiceContainerServiceNode(parent,
					(IServiceContainerService) object);
		}
	};

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private CommonNode serviceNode;

	protected ServiceContainerServiceNode(CommonNode parent,
			IServiceContainerService object) {
		super(parent, object);
	}

	@Override
	protected CommonNode[] basicCreateChildren() {
		List<CommonNode> nodes = new ArrayList<CommonNode>();
		// Parameter rows come first, so the service node is always the last child.
		createParameterNodes(nodes);

		serviceNode = CommonNode.getNode(this, ServiceNode.FACTORY,
				getObject().getService());
		nodes.add(serviceNode);

		return nodes.toArray(new CommonNode[nodes.size()]);
	}

	@Override
	protected String basicGetIconName() {
		return "icons/service/service";
	}

	@Override
	protected String basicGetLabel() {
		return Msg.getString("ServiceNode.label", getObject().getId(),
				getObject().getQualifiedPath());
	}

	protected void createParameterNodes(List<CommonNode> nodes) {
		// The config is cast to IServiceConfig; a config of any other type fails here with
		// ClassCastException.
		IServiceConfig config = (IServiceConfig) getObject().getConfig();
		for (String name : config.getInitParameterNames()) {
			// The parameter name serves as both label and property name; ServiceParameterNode
			// looks up the value by that name.
			nodes.add(new ServiceParameterNode(this, getObject(), name, name,
					false));
		}
	}

	@Override
	public String getLabel() {
		return super.getLabel() + " [" + getObject().getId() + "] @ "
				+ getObject().getQualifiedPath();
	}

	@Override
	protected void onEvent(Event event) {
		// rebuild children upon model change
		unlinkChildren();
	}

}
