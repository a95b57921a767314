/*
 * Shows the properties of the IService held by an IServiceDefinition instead of controls of its
 * own. createChildContext opens a child settings context on that service and fills it with the
 * service's property pages. createControl builds nothing, and isInlineChildren answers true.
 */
package com.rentatix.service.common.ui;

import com.rentatix.claptz.common.properties.PropertiesTools;
import com.rentatix.claptz.common.properties.swt.CommonPropertiesPage;
import com.rentatix.claptz.common.settings.ISettingsContext;

import de.obvara.service.api.IService;
import de.obvara.service.container.IServiceDefinition;

import org.eclipse.swt.widgets.Composite;

public class ServiceDefinitionServicePage extends CommonPropertiesPage {
	public ServiceDefinitionServicePage() {
	}

	protected ISettingsContext createChildContext() {
		IService service = ((IServiceDefinition) getSettingsContext().getObject()).getService();
		ISettingsContext childContext = getSettingsContext().createChildContext(service, null);
		PropertiesTools.createPropertiesPages(childContext);
		return childContext;
	}

	public void createControl(Composite parent) {
	}

	@Override
	public boolean isInlineChildren() {
		return true;
	}

}
