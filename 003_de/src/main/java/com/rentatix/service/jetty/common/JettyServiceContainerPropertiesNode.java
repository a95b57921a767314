/*
 * A tree node that shows a Jetty service container's current port, zeroconf flag and zeroconf type
 * as three child property nodes. The static initializer registers FACTORY with the factory
 * inherited from ServiceContainerPropertiesNode under JettyServiceContainer.class. That factory
 * can then build this node type for such objects, but only after this class has been initialized.
 */
package com.rentatix.service.jetty.common;

import com.rentatix.service.console.ServiceContainerPropertiesNode;

import de.obvara.service.jetty.common.JettyServiceContainer;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.tree.CommonNode;
import de.obvara.tools.tree.CommonNodeFactory;
import de.obvara.tools.tree.PropertyNode;

import java.util.List;

public class JettyServiceContainerPropertiesNode<T> extends
		ServiceContainerPropertiesNode<T> {

	/**
	 * Builds every node as a JettyServiceContainerPropertiesNode<Object>, whatever the runtime
	 * class of the object passed in.
	 */
	public static final CommonNodeFactory<ServiceContainerPropertiesNode> FACTORY = new CommonNodeFactory<ServiceContainerPropertiesNode>() {
		@Override
		public JettyServiceContainerPropertiesNode createNode(
				CommonNode parent, Object object) {
			return new JettyServiceContainerPropertiesNode<Object>(parent,
					object);
		}
	};

	private static final IMessageBundle Msg;

	static {
		// The registration runs once, during class initialization, so nothing is registered until
		// this class has been loaded and initialized.
		ServiceContainerPropertiesNode.FACTORY.registerFactory(
				JettyServiceContainer.class, FACTORY);
		Msg = PACKAGE.Messages;
	}

	protected JettyServiceContainerPropertiesNode(CommonNode parent, T object) {
		super(parent, object);
	}

	@Override
	protected void createPropertyNodes(List<CommonNode> children) {
		// Children are added in this order: port, zeroconf flag, zeroconf type. Each label comes
		// from the message bundle, and the string after it names the property of the wrapped
		// object.
		children.add(new PropertyNode(this, getObject(), Msg.getString(
				"JettyServiceContainerPropertiesNode.propertyPort.label"),
				"currentPort", false));
		children.add(new PropertyNode(this, getObject(), Msg.getString(
				"JettyServiceContainerPropertiesNode.propertyZeroconf.label"),
				"zeroconf", false));
		children.add(new PropertyNode(this, getObject(), Msg.getString(
				"JettyServiceContainerPropertiesNode.propertyZeroconfType.label"),
				"zeroconfType", false));
	}
}
