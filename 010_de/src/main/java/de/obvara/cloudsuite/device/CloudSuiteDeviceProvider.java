package de.obvara.cloudsuite.device;

import de.obvara.security.device.ICredentialFilter;
import de.obvara.security.device.IDevice;
import de.obvara.security.device.IDeviceProvider;
import de.obvara.security.device.IPrincipalFilter;
import de.obvara.security.device.common.FirewallDeviceProvider;
import de.obvara.tools.component.IDisposable;

import java.util.HashSet;
import java.util.Set;

/**
 * Wrapper for IDeviceProvider :: IDevice :: and all contained ICredentials and
 * IPrincipals
 * 
 */
public class CloudSuiteDeviceProvider extends
		FirewallDeviceProvider<IDevice, CloudSuiteDevice> implements
		IDisposable {

	// the root device we are attached to
	final private CloudSuiteRootDeviceProvider rootDeviceProvider;

	// the set of created disposables
	@SuppressWarnings("rawtypes")
	private final Set<IDisposable> created = new HashSet<>();

	// the disposal state of this provider
	private volatile boolean disposed = false;

	@SuppressWarnings("unchecked")
	public CloudSuiteDeviceProvider(
			CloudSuiteRootDeviceProvider rootDeviceProvider,
			IDeviceProvider<IDevice> deviceProvider) {
		super(deviceProvider);
		this.rootDeviceProvider = rootDeviceProvider;
	}

	@Override
	public void dispose() {
		// Marks itself disposed, releases the wrapper, detaches from the root provider, then
		// disposes every device it created and clears the set. A second dispose, from one of those
		// devices, returns at once.
		if (disposed) {
			return;
		}
		disposed = true;
		super.dispose();
		rootDeviceProvider.detachFrom(getDelegate());
		created.forEach(d -> d.dispose());
		created.clear();
	}

	/**
	 * Filters are taken from the root provider on every call, so a change there applies at once.
	 */
	public ICredentialFilter getStaticCredentialFilter() {
		return rootDeviceProvider.getStaticCredentialFilter();
	}

	public IPrincipalFilter getStaticPrincipalFilter() {
		return rootDeviceProvider.getStaticPrincipalFilter();
	}

	@Override
	protected CloudSuiteDevice hookConvertDevice(
			IDevice device) {
		// The root provider builds the wrapper; it is recorded here so disposal can follow it.
		CloudSuiteDevice cloudSuiteDevice = rootDeviceProvider.createDevice(
				device);
		created.add(cloudSuiteDevice);
		return cloudSuiteDevice;
	}

	public boolean isDisposed() {
		return disposed;
	}

}
