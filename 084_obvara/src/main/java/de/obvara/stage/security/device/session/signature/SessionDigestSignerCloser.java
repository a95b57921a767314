/*
 * Ends the current session of the default session device as one processor step: basicRun runs the
 * base step, looks up the device registered under GenericSessionDeviceProvider, asks its session
 * provider for the session and disposes it.
 */
package de.obvara.stage.security.device.session.signature;

import de.obvara.processor.common.CommonProcessor;
import de.obvara.security.device.DeviceTools;
import de.obvara.security.device.session.device.GenericSessionDevice;
import de.obvara.security.device.session.device.GenericSessionDeviceProvider;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.session.ISession;
import de.obvara.tools.yalf.api.ILogger;

public class SessionDigestSignerCloser extends CommonProcessor {

	private static ILogger Log = PACKAGE.Log;
	private static IMessageBundle Msg = PACKAGE.Messages;

	public static final String ARG_SESSION = "session";

	public SessionDigestSignerCloser(IFactory factory) {
		super(factory);
	}

	@Override
    protected void basicRun() throws Exception {
		super.basicRun();

		GenericSessionDevice device = (GenericSessionDevice) DeviceTools
				.getDefaultDevice(GenericSessionDeviceProvider.class);
		ISession session = device.getSessionProvider().getSession();
		// With no open session there is nothing to dispose, and the step still reports success
		// through ok().
		if (session != null)
			session.dispose();

		ok();
	}

}
