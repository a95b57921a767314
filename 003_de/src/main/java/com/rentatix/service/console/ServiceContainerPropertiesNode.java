/*
 * Bean property view of a service-container object. The static factory lets ServiceContainerNode
 * obtain it through CommonNode.getNode, and all display behaviour comes from BeanPropertiesNode.
 */
package com.rentatix.service.console;

import de.obvara.tools.tree.BeanPropertiesNode;
import de.obvara.tools.tree.CommonNode;
import de.obvara.tools.tree.CommonNodeFactory;

public class ServiceContainerPropertiesNode<T> extends BeanPropertiesNode<T> {
	public static final CommonNodeFactory<ServiceContainerPropertiesNode> FACTORY = new CommonNodeFactory<ServiceContainerPropertiesNode>() {
		@Override
		public ServiceContainerPropertiesNode createNode(CommonNode node, Object object) {
			return new ServiceContainerPropertiesNode(node, object);
		}
	};

	protected ServiceContainerPropertiesNode(CommonNode parent, T object) {
		super(parent, object);
	}
}
