package de.obvara.cloudsuite.gears.core.service.timestamper.impl;

import de.obvara.cloudsuite.flow.common.FlowConfiguration;

/**
 * The configuration of a timestamper {@link FlowTimestamper Flow}.
 */
public class FlowTimestamperConfiguration extends FlowConfiguration {

	/**
	 * Public no-arg constructor, so a configuration can be created by reflection or from defaults.
	 */
	public FlowTimestamperConfiguration() {
		super();
	}

	/**
	 * Returns a fresh instance of this subclass, so a copy keeps the timestamper configuration
	 * type.
	 */
	protected FlowConfiguration createBasic() {
		return new FlowTimestamperConfiguration();
	}

}
