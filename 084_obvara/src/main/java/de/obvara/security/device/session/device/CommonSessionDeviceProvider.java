/*
 * Base provider for session devices. It adds two application descriptors, one for ISigner with a
 * CommonSignerPolicy and one for IAuthenticator with NoPolicy, after those of its superclass.
 * Subclasses add the devices they create to created, so that dispose can release them.
 */
package de.obvara.security.device.session.device;

import de.obvara.security.app.CommonSecurityApplicationDescriptor;
import de.obvara.security.app.IApplicationDescriptor;
import de.obvara.security.app.NoPolicy;
import de.obvara.security.app.authentication.IAuthenticator;
import de.obvara.security.app.signature.CommonSignerPolicy;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.device.common.CommonDeviceProvider;
import de.obvara.tools.component.IDisposable;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class CommonSessionDeviceProvider<T extends CommonSessionDevice<?>>
		extends CommonDeviceProvider<T> {

	/**
	 * Filled by subclasses in basicCreateInstance; dispose releases every entry and then empties
	 * the set.
	 */
	protected final Set<IDisposable> created = new HashSet<IDisposable>();

	private volatile boolean disposed = false;

	public CommonSessionDeviceProvider(String id) {
		super(id);
	}

	public CommonSessionDeviceProvider() {
	}

	@Override
	protected void declareApplicationDescriptors(
			List<IApplicationDescriptor> descriptors) {
		super.declareApplicationDescriptors(descriptors);
		// ISigner and IAuthenticator are the two types the concrete session devices register
		// factories for in initSecurityApplication.
		CommonSecurityApplicationDescriptor descriptor = new CommonSecurityApplicationDescriptor();
		descriptor.setProvider(this);
		descriptor.setPolicy(new CommonSignerPolicy(this));
		descriptor.setType(ISigner.class);
		descriptors.add(descriptor);
		descriptor = new CommonSecurityApplicationDescriptor();
		descriptor.setProvider(this);
		descriptor.setPolicy(new NoPolicy());
		descriptor.setType(IAuthenticator.class);
		descriptors.add(descriptor);
	}

	public void dispose() {
		// Each created device is disposed, which in turn releases the wrappers that device made.
		for (IDisposable disposable : created) {
			disposable.dispose();
		}
		created.clear();
		disposed = true;
	}

	public boolean isDisposed() {
		return disposed;
	}

}
