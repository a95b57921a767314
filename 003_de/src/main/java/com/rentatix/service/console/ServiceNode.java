/*
 * Generic node for a service object, labelled with the fully qualified class name of that object;
 * a null object would throw NullPointerException in basicGetLabel.
 */
package com.rentatix.service.console;

import de.obvara.tools.tree.CommonNode;
import de.obvara.tools.tree.CommonNodeFactory;

public class ServiceNode<T> extends CommonNode<T> {
	public static final CommonNodeFactory<ServiceNode> FACTORY = new CommonNodeFactory<ServiceNode>() {
		@Override
		public ServiceNode createNode(CommonNode parent, Object object) {
			return new ServiceNode(parent, object);
		}
	};

	public ServiceNode(CommonNode parent, T object) {
		super(parent, object);
	}

	@Override
	protected String basicGetLabel() {
		return getObject().getClass().getName();
	};

}
