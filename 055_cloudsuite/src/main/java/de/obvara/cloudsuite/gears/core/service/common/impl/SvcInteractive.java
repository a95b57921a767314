/*
 * Gives interactive flows a widget list: configurationTweak appends widget definitions read from a
 * "widgetDefinitions" args entry. getConfiguration tops up the loaded configuration's widgets with
 * the default layout.
 */
package de.obvara.cloudsuite.gears.core.service.common.impl;

import de.obvara.cloudsuite.gears.core.service.common.api.RequestFlowCreate;
import de.obvara.cloudsuite.gears.core.service.common.api.ResultCommon;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.widget.model.WidgetDefinition;

public abstract class SvcInteractive<R extends ResultCommon, C extends FlowInteractiveConfiguration>
		extends SvcRepositoryBased<R, C> {

	protected void configurationTweak(FlowInteractiveConfiguration config,
			IArgs args) {
		IArgs argsWidgets = ArgTools.getArgs(args, "widgetDefinitions", null);
		config.getWidgets().addAll(
				WidgetDefinition.fromArgsList(argsWidgets));
	}

	@Override
	protected C getConfiguration(RequestFlowCreate request) {
		C config = super.getConfiguration(request);
		// Runs after the base class has read the configuration, so widgets it already defines are
		// kept and not duplicated.
		widgetDefinitionCreateDefaults(config.getWidgets());
		return config;
	}
}
