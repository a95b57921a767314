/*
 * Builds a TSATimestampCreator for the application framework, binding it to the TSADevice that
 * getDevice resolves from the creation arguments.
 */
package de.obvara.security.device.tsa.app.timestamp;

import de.obvara.security.app.common.CommonSecurityApplicationFactory;
import de.obvara.security.device.tsa.device.TSADevice;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

public class TSATimestampCreatorFactory
		extends
		CommonSecurityApplicationFactory<TSADevice, TSATimestampCreator> {

	@Override
	protected TSATimestampCreator basicCreateApp(IArgs args)
			throws ObjectCreationException {
		return new TSATimestampCreator(getDevice(args));
	}

}
