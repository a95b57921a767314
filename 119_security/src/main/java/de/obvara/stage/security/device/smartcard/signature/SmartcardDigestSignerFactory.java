/*
 * Creates signers from the default device of the dispatch smartcard device provider.
 * basicCreateInstance gets the device from createDevice and asks it for the application registered
 * under the ISigner class name, passing the same args on. createDevice ignores its args and is a
 * separate protected method, so a subclass can supply another device.
 */
package de.obvara.stage.security.device.smartcard.signature;

import com.rentatix.security.device.common.signing.CommonStageSignerFactory;

import de.obvara.security.app.signature.ISigner;
import de.obvara.security.device.DeviceTools;
import de.obvara.security.device.IDevice;
import de.obvara.security.device.smartcard.device.DispatchSmartcardDeviceProvider;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * Factory to create {@link ISigner}s from the default smartcard device.
 */
public class SmartcardDigestSignerFactory extends CommonStageSignerFactory {

	public static final String ID = SmartcardDigestSignerFactory.class.getName();

	private static final IMessageBundle Msg = PACKAGE.Messages;

	protected Object basicCreateInstance(IArgs args) throws ObjectCreationException {
		IDevice device = createDevice(args);
		// The application is requested by the fully qualified ISigner name, and the cast throws
		// ClassCastException if the device returns anything else.
		return (ISigner) device.createApplication(ISigner.class.getName(), args);
	}

	protected IDevice createDevice(IArgs args) throws ObjectCreationException {
		return DeviceTools.getDefaultDevice(DispatchSmartcardDeviceProvider.class);
	}

	/**
	 * Every instance reports PKCS #1 support, whatever device it uses.
	 */
	public boolean supportsPkcs1() {
		return true;
	}

}
