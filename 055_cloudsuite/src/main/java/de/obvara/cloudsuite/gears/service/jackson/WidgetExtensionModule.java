/*
 * Extends the widget module with JSON serializers for ActionInvocation and ClientAction values.
 */
package de.obvara.cloudsuite.gears.service.jackson;

import de.obvara.widget.json.WidgetModule;

public class WidgetExtensionModule extends WidgetModule {

	public WidgetExtensionModule() {
		super();
		addSerializer(new InvocationSerializer(this));
		addSerializer(new ClientActionSerializer(this));
	}
}
