/*
 * Creates HttpTimestampCreator instances for the common application factory, each bound to the
 * HttpTimestampDevice that getDevice obtains from the creation arguments.
 */
package de.obvara.security.device.httptimestamp.timestamp;

import de.obvara.security.app.common.CommonSecurityApplicationFactory;
import de.obvara.security.device.httptimestamp.device.HttpTimestampDevice;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * Factory for HTTP based timestamp creators
 * 
 */
public class HttpTimestampCreatorFactory
		extends
		CommonSecurityApplicationFactory<HttpTimestampDevice, HttpTimestampCreator> {

	@Override
	protected HttpTimestampCreator basicCreateApp(IArgs createArgs)
			throws ObjectCreationException {
		return new HttpTimestampCreator(getDevice(createArgs));
	}

}
