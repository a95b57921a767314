package de.obvara.security.device.session.device;

import de.obvara.security.device.IDevice;
import de.obvara.security.device.session.app.SessionSecurityApplication;
import de.obvara.tools.functor.IArgs;

/**
 * An application is associated with some context. This context is usually
 * either the application selected by the user or the specific key the
 * application works on.
 */
public abstract class SessionSecurityApplicationFactory<T extends SessionSecurityApplication>
		extends
			CommonSessionSecurityApplicationFactory<SessionDevice, T> {

	/**
	 * All lookups share the same selector, so there is one singleton app per
	 * session.
	 */
	@Override
	protected Object getAppSelector(IArgs args) {
		return "default"; //$NON-NLS-1$
	}

	/**
	 * Gives subclasses the device wrapped by the session device, not the session device itself.
	 */
	protected IDevice getBaseDevice() {
		return getDevice().getDevice();
	}
}
