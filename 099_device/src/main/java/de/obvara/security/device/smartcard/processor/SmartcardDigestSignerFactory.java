/*
 * Builds signers from a smartcard device and reports that they support PKCS#1.
 */
package de.obvara.security.device.smartcard.processor;

import de.obvara.security.app.signature.ISigner;
import de.obvara.security.device.DeviceTools;
import de.obvara.security.device.IDevice;
import de.obvara.security.device.processor.CommonSignerFactory;
import de.obvara.security.device.smartcard.device.DispatchSmartcardDeviceProvider;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * A processor factory returning {@link ISigner}s.
 * 
 */
public class SmartcardDigestSignerFactory extends CommonSignerFactory {

	static public final String ID = SmartcardDigestSignerFactory.class.getName();

	@Override
	protected Object basicCreateInstance(IArgs args)
			throws ObjectCreationException {
		// The "device" argument and the smartcard dispatch provider class are handed to
		// DeviceTools, so the device can come from args, unlike in the decryptor factory.
		IDevice device = DeviceTools.getDevice(args, "device",
				DispatchSmartcardDeviceProvider.class);
		return (ISigner) device.createApplication(ISigner.class
				.getName(), args);
	}

	/**
	 * Returns true without checking the device that was resolved.
	 */
	@Override
	public boolean supportsPkcs1() {
		return true;
	}

}
