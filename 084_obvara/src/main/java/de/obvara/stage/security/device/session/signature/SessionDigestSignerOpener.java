/*
 * Opens a session on the default session device as one processor step: basicRun creates the signer
 * application on that device with the step's arguments, then publishes the device's current
 * session as the step result.
 */
package de.obvara.stage.security.device.session.signature;

import de.obvara.processor.common.CommonProcessor;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.device.DeviceTools;
import de.obvara.security.device.session.device.GenericSessionDevice;
import de.obvara.security.device.session.device.GenericSessionDeviceProvider;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.yalf.api.ILogger;

public class SessionDigestSignerOpener extends CommonProcessor {

	private static ILogger Log = PACKAGE.Log;
	private static IMessageBundle Msg = PACKAGE.Messages;

	public SessionDigestSignerOpener(IFactory factory) {
		super(factory);
	}

	@Override
    protected void basicRun() throws Exception {
		super.basicRun();

		GenericSessionDevice device = (GenericSessionDevice) DeviceTools
				.getDefaultDevice(GenericSessionDeviceProvider.class);
		ISigner signer = (ISigner) device.createApplication(ISigner.class
				.getName(), getArgs());

		// Read only after createApplication, so the result is the session as that call leaves it;
		// SessionDigestSignerCloser disposes the session of this same provider.
		setResult(device.getSessionProvider().getSession());

		ok();
	}

}
