/*
 * Builds signers for pool devices. It looks up the device in the creation arguments and has that
 * device create the signer application.
 */
package de.obvara.security.device.pool.processor;

import de.obvara.security.app.signature.ISigner;
import de.obvara.security.device.DeviceTools;
import de.obvara.security.device.IDevice;
import de.obvara.security.device.pool.device.PoolDeviceProvider;
import de.obvara.security.device.processor.CommonSignerFactory;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

public class PoolDigestSignerFactory extends CommonSignerFactory {

	static public final String ID = PoolDigestSignerFactory.class.getName();

	@Override
	protected ISigner basicCreateInstance(IArgs context)
			throws ObjectCreationException {
		// Takes the device stored under the key "device" and passes the pool provider class to the
		// lookup.
		IDevice device = DeviceTools.getDevice(context, "device",
				PoolDeviceProvider.class);
		ISigner signer = (ISigner) device.createApplication(
				ISigner.class.getName(), context);

		return signer;
	}

	/**
	 * Always reports PKCS#1 support, whatever the device.
	 */
	public boolean supportsPkcs1() {
		return true;
	}

}
