package de.obvara.security.device.session.device;

import de.obvara.security.device.session.app.SessionSecurityApplication;
import de.obvara.tools.functor.IArgs;

/**
 * An application is associated with some context. This context is usually
 * either the application selected by the user or the specific key the
 * application works on.
 * 
 * This class generically creates singleton application instances in the context
 * of a session. 
 */
public abstract class GenericSessionSecurityApplicationFactory<T extends SessionSecurityApplication>
		extends CommonSessionSecurityApplicationFactory<GenericSessionDevice, T> {


	/**
	 * All lookups share the same selector, so there is one singleton app per
	 * session.
	 */
	@Override
	protected Object getAppSelector(IArgs args) {
		return "default"; //$NON-NLS-1$
	}


}
