/*
 * Tree node that lists two properties of the wrapped service container object, bound by name to
 * "poolSize" and "currentPort", with labels taken from the message bundle; FACTORY lets generic
 * tree code create such a node for any parent and object.
 */
package com.rentatix.service.uls.p9100;

import com.rentatix.service.console.ServiceContainerPropertiesNode;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.tree.CommonNode;
import de.obvara.tools.tree.CommonNodeFactory;
import de.obvara.tools.tree.PropertyNode;

import java.util.List;

public class P9100ServiceContainerPropertiesNode<T>
		extends ServiceContainerPropertiesNode<T> {

	/**
	 * The factory always builds the node with an Object type argument, whatever the class of the
	 * passed object, so callers get a raw P9100ServiceContainerPropertiesNode.
	 */
	public static final CommonNodeFactory<ServiceContainerPropertiesNode> FACTORY = new CommonNodeFactory<ServiceContainerPropertiesNode>() {
		@Override
		public P9100ServiceContainerPropertiesNode createNode(CommonNode parent,
				Object object) {
			return new P9100ServiceContainerPropertiesNode<Object>(parent,
					object);
		}
	};

	private static final IMessageBundle Msg = PACKAGE.Messages;

	protected P9100ServiceContainerPropertiesNode(CommonNode parent, T object) {
		super(parent, object);
	}

	/**
	 * Appends to the caller's list instead of replacing it, pool size first and then port; each
	 * PropertyNode reads its value from getObject() under the given property name.
	 */
	protected void createPropertyNodes(List<CommonNode> nodes) {
		nodes.add(new PropertyNode(this, getObject(), //
				Msg.getString("P9100ServiceContainerPropertiesNode.propertyPoolSize.label"), //$NON-NLS-1$
				"poolSize", false)); //$NON-NLS-1$
		nodes.add(new PropertyNode(this, getObject(), //
				Msg.getString("P9100ServiceContainerPropertiesNode.propertyPort.label"), //$NON-NLS-1$
				"currentPort", false)); //$NON-NLS-1$
	}

}
