package de.obvara.cloudsuite.device;

import de.obvara.security.device.ICredential;
import de.obvara.security.device.IDevice;
import de.obvara.security.device.common.FirewallCredential;
import de.obvara.tools.component.IDisposable;

/**
 * 
 * Credential wrapper that has to be disposed in order to clean up used
 * resources and detach from the root device provider.
 * 
 */
public class CloudSuiteCredential extends FirewallCredential implements
		IDisposable {

	// the root device we are attached to
	final private CloudSuiteRootDeviceProvider rootDeviceProvider;

	/**
	 * Volatile so that other threads see the disposed state.
	 */
	private volatile boolean disposed = false;

	public CloudSuiteCredential(
			CloudSuiteRootDeviceProvider rootDeviceProvider, IDevice device,
			ICredential credential) {
		super(device, credential);
		this.rootDeviceProvider = rootDeviceProvider;
	}

	/**
	 * Marks itself disposed first, then releases the wrapper and detaches the delegate from the
	 * root provider.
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
