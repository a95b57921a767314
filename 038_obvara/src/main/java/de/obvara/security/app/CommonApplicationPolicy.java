/*
 * Abstract base for application policies that keeps the device provider passed in at construction
 * and exposes it to subclasses. Configuration from an element is accepted but ignored unless a
 * subclass overrides configure.
 */
package de.obvara.security.app;

import de.obvara.security.device.common.CommonDeviceProvider;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementConfigurable;

public abstract class CommonApplicationPolicy<A extends IApplication>
		implements IApplicationPolicy<A>, IElementConfigurable {

	private final CommonDeviceProvider<?> deviceProvider;

	protected CommonApplicationPolicy(CommonDeviceProvider<?> deviceProvider) {
		super();
		this.deviceProvider = deviceProvider;
	}

	@Override
	public void configure(IElement element) throws ConfigurationException {
		// override if needed
	}

	public CommonDeviceProvider<?> getDeviceProvider() {
		return deviceProvider;
	}

	protected String getLogPrefix() {
		// The prefix is "policy " plus the runtime class name, so each concrete policy logs under
		// its own name.
		return "policy " + getClass().getName();
	}

}
