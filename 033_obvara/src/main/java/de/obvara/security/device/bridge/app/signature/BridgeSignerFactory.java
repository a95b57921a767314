/*
 * Creates a BridgeSigner for the device given in the args. It copies an optional "license" locator
 * and the "bridge", "bridglet", "meeting" and "debug" arg groups into the signer. Each missing
 * group defaults to an empty Args.
 */
package de.obvara.security.device.bridge.app.signature;

import de.obvara.security.app.signature.CommonSignerFactory;
import de.obvara.security.device.bridge.device.BridgeDevice;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * Create bridge signer apps
 * 
 */
public class BridgeSignerFactory extends CommonSignerFactory<BridgeDevice, BridgeSigner> {

	@Override
	protected BridgeSigner basicCreateApp(IArgs args) throws ObjectCreationException {
		BridgeSigner signer = new BridgeSigner(getDevice(args));
		signer.setLicense(ArgTools.getLocator(args, "license", null, null));
		signer.setBridgeArgs(ArgTools.getArgs(args, "bridge", Args.create()));
		signer.setBridgletArgs(ArgTools.getArgs(args, "bridglet", Args.create()));
		signer.setMeetingArgs(ArgTools.getArgs(args, "meeting", Args.create()));
		signer.setDebugArgs(ArgTools.getArgs(args, "debug", Args.create()));
		return signer;
	}

	/**
	 * Name of the argument that carries the signer password.
	 */
	protected String getArgNamePassword() {
		return "signerPassword";
	}
	
	public Class<BridgeSigner> getResultType() {
		return BridgeSigner.class;
	}

}
