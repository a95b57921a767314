/*
 * Viewer flow configuration built on the interactive configuration. createBasic hands back a fresh
 * instance of this same subtype.
 */
package de.obvara.cloudsuite.gears.core.service.viewer.impl;

import de.obvara.cloudsuite.flow.common.FlowConfiguration;
import de.obvara.cloudsuite.gears.core.service.common.impl.FlowInteractiveConfiguration;

public class FlowViewerConfiguration
	extends FlowInteractiveConfiguration {

	public FlowViewerConfiguration() {
		super();
	}

	protected FlowConfiguration createBasic() {
		return new FlowViewerConfiguration();
	}
}
