/*
 * A factory that TSADevice registers for ITimestampCreator; each call builds a new
 * TSATimestampCreator bound to the device that the inherited getDevice(args) resolves.
 */
package de.obvara.security.device.tsa.timestamp;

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
