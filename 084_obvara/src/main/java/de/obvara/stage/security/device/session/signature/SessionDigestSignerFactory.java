/*
 * Builds signers backed by the default session device: basicCreateInstance first obtains the
 * device through createDevice, then asks it to create the application registered under the ISigner
 * interface name, passing the factory arguments through unchanged.
 */
package de.obvara.stage.security.device.session.signature;

import com.rentatix.security.device.common.signing.CommonStageSignerFactory;
import com.rentatix.security.device.common.signing.IStageSigner;

import de.obvara.security.app.signature.ISigner;
import de.obvara.security.device.DeviceTools;
import de.obvara.security.device.IDevice;
import de.obvara.security.device.session.device.GenericSessionDeviceProvider;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.yalf.api.ILogger;

public class SessionDigestSignerFactory extends CommonStageSignerFactory {

	public static final String ID = SessionDigestSignerFactory.class.getName();

	private static IMessageBundle Msg = PACKAGE.Messages;

	private static ILogger Log = PACKAGE.Log;

    protected Object basicCreateInstance(IArgs args)
			throws ObjectCreationException {
		IDevice device = createDevice(args);
		return (ISigner) device.createApplication(ISigner.class.getName(),
				args);
	}

    /**
     * Returns the default device of GenericSessionDeviceProvider whatever the arguments hold;
     * being protected, it is the point a subclass overrides to sign on another device.
     */
    protected IDevice createDevice(IArgs args) throws ObjectCreationException {
		return DeviceTools.getDefaultDevice(GenericSessionDeviceProvider.class);
	}

    /**
     * The advertised result type is IStageSigner, while basicCreateInstance casts only to ISigner.
     */
    public Class<?> getResultType() {
		return IStageSigner.class;
	}

    public boolean supportsPkcs1() {
		return true;
	}
}
