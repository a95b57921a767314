/*
 * Tree node that lists two properties of an HTTP service container: pool size and current port.
 * FACTORY builds the node for a parent and an object, and createPropertyNodes adds one
 * PropertyNode per property, each naming a bean property of the node's object and a localized
 * label.
 */
package com.rentatix.service.uls.http;

import com.rentatix.service.console.ServiceContainerPropertiesNode;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.tree.CommonNode;
import de.obvara.tools.tree.CommonNodeFactory;
import de.obvara.tools.tree.PropertyNode;

import java.util.List;

public class HTTPServiceContainerPropertiesNode<T> extends
		ServiceContainerPropertiesNode<T> {

	/**
	 * Raw types here let the factory wrap any object without a type check; the generic T is not
	 * enforced.
	 */
	public static final CommonNodeFactory<ServiceContainerPropertiesNode> FACTORY = new CommonNodeFactory<ServiceContainerPropertiesNode>() {
		public HTTPServiceContainerPropertiesNode createNode(
				CommonNode parentNode, Object object) {
			return new HTTPServiceContainerPropertiesNode(parentNode, object);
		}
	};

	private static final IMessageBundle Msg = PACKAGE.Messages;

	protected HTTPServiceContainerPropertiesNode(CommonNode parentNode,
			T object) {
		super(parentNode, object);
	}

	/**
	 * Nodes appear in the order they are added: pool size first, then port.
	 */
	protected void createPropertyNodes(List<CommonNode> nodeList) {
		nodeList
				.add(new PropertyNode(
						this,
						getObject(),
						Msg
								.getString("HTTPServiceContainerPropertiesNode.propertyPoolSize.label"), "poolSize", false)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		nodeList
				.add(new PropertyNode(
						this,
						getObject(),
						Msg
								.getString("HTTPServiceContainerPropertiesNode.propertyPort.label"), "currentPort", false)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

}
