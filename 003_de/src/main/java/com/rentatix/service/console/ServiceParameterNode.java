/*
 * Property row for one init parameter of a container service. It treats the property name as a
 * parameter name and reads the value from the service's configuration instead of from a bean
 * property.
 */
package com.rentatix.service.console;

import de.obvara.service.api.IServiceConfig;
import de.obvara.service.container.IServiceContainerService;
import de.obvara.tools.tree.CommonNode;
import de.obvara.tools.tree.PropertyNode;

public class ServiceParameterNode extends PropertyNode {

	public ServiceParameterNode(CommonNode parent, Object object,
			String label, String propertyName, boolean readOnly) {
		super(parent, object, label, propertyName, readOnly);
	}

	@Override
	public IServiceContainerService getObject() {
		return (IServiceContainerService) super.getObject();
	}

	@Override
	public Object getPropertyValue() {
		IServiceConfig config = (IServiceConfig) getObject().getConfig();
		return config.getInitParameter(getPropertyName());
	}
}
