/*
 * An X509 principal wrapper bound to a CommonSessionDevice. Disposing it detaches it from its
 * delegate. Its issuer is passed through the same device, so the issuer is also returned as a
 * cached session wrapper.
 */
package de.obvara.security.device.session.device;

import de.obvara.security.device.IX509Principal;
import de.obvara.security.device.common.FirewallX509Principal;
import de.obvara.tools.component.IDisposable;

/**
 * Wrap an {@link IX509Principal} for use in a particular session
 * 
 */
public class SessionX509Principal extends FirewallX509Principal
		implements
			IDisposable {

	private volatile boolean disposed = false;

	protected SessionX509Principal(CommonSessionDevice device,
			IX509Principal delegate) {
		super(device, delegate);
	}

	@Override
	public void dispose() {
		// The flag is set before the superclass dispose and the detach run, so isDisposed already
		// reports true while they execute.
		disposed = true;
		super.dispose();
		getDevice().detachFrom(getDelegate());
	}

	@Override
	public CommonSessionDevice getDevice() {
		return (CommonSessionDevice) super.getDevice();
	}

	public IX509Principal getIssuer() {
		// A null issuer gives null, because createPrincipal returns null for a null delegate.
		return (IX509Principal) getDevice().createPrincipal(
				super.getDelegate().getIssuer());
	}

	public boolean isDisposed() {
		return disposed;
	}

}
