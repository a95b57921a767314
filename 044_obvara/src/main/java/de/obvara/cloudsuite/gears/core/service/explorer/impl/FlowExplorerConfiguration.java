/*
 * Explorer flow configuration; its createBasic factory returns a new FlowExplorerConfiguration
 * rather than a plain base configuration.
 */
package de.obvara.cloudsuite.gears.core.service.explorer.impl;

import de.obvara.cloudsuite.flow.common.FlowConfiguration;
import de.obvara.cloudsuite.gears.core.service.common.impl.FlowInteractiveConfiguration;

public class FlowExplorerConfiguration extends FlowInteractiveConfiguration {

	protected FlowConfiguration createBasic() {
		return new FlowExplorerConfiguration();
	}

}
