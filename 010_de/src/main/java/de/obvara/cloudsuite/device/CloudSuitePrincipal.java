package de.obvara.cloudsuite.device;

import de.obvara.security.device.IDevice;
import de.obvara.security.device.IX509Principal;
import de.obvara.security.device.common.FirewallX509Principal;
import de.obvara.tools.component.IDisposable;

/**
 * 
 * Principal wrapper that has to be disposed in order to clean up used
 * resources and detach from the root device provider.
 * 
 */
public class CloudSuitePrincipal extends FirewallX509Principal implements
		IDisposable {

	// the root device we are attached to
	final private CloudSuiteRootDeviceProvider rootDeviceProvider;

	/**
	 * Volatile so that other threads see the disposed state.
	 */
	private volatile boolean disposed = false;

	public CloudSuitePrincipal(
			CloudSuiteRootDeviceProvider rootDeviceProvider, IDevice device,
			IX509Principal principal) {
		super(device, principal);
		this.rootDeviceProvider = rootDeviceProvider;
	}

	/**
	 * Marks itself disposed first, then releases the wrapper and detaches the delegate principal
	 * from the root provider.
	 */
	@Override
	public void dispose() {
		disposed = true;
		super.dispose();
		rootDeviceProvider.detachFrom(getDelegate());
	}

	public boolean isDisposed() {
		return disposed;
	}
}
