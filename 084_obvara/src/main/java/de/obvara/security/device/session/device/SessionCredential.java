/*
 * A credential wrapper bound to a CommonSessionDevice. Disposing it also removes it from its
 * delegate, so the device creates a new wrapper the next time it is asked for that delegate.
 */
package de.obvara.security.device.session.device;

import de.obvara.security.device.ICredential;
import de.obvara.security.device.common.FirewallCredential;
import de.obvara.tools.component.IDisposable;

public class SessionCredential extends FirewallCredential implements
		IDisposable {

	private volatile boolean disposed = false;

	protected SessionCredential(CommonSessionDevice device,
			ICredential delegate) {
		super(device, delegate);
	}

	@Override
	public void dispose() {
		super.dispose();
		disposed = true;
		getDevice().detachFrom(getDelegate());
	}

	@Override
	public CommonSessionDevice getDevice() {
		// The cast holds because the constructor accepts only a CommonSessionDevice.
		return (CommonSessionDevice) super.getDevice();
	}

	public boolean isDisposed() {
		return disposed;
	}

}
