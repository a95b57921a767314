/*
 * Creates HttpTimestampCreator instances bound to the HTTP timestamp device taken from the
 * creation arguments.
 */
package de.obvara.security.device.httptimestamp.app;

import de.obvara.security.app.common.CommonSecurityApplicationFactory;
import de.obvara.security.device.httptimestamp.device.HttpTimestampDevice;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * A factory for {@link HttpTimestampCreator}s.
 * 
 */
public class HttpTimestampCreatorFactory
		extends
		CommonSecurityApplicationFactory<HttpTimestampDevice, HttpTimestampCreator> {

	@Override
	protected HttpTimestampCreator basicCreateApp(IArgs args)
			throws ObjectCreationException {
		// Each call builds a new creator for the resolved device.
		return new HttpTimestampCreator(getDevice(args));
	}
}
