/*
 * Builds a SessionSigner around a base signer taken from the creation arguments. It binds the
 * signer to the factory's device as a CommonSessionDevice and sets its expiration from license
 * properties and the same arguments.
 */
package de.obvara.security.device.session.app;

import de.obvara.security.app.signature.ISigner;
import de.obvara.security.device.session.device.CommonSessionDevice;
import de.obvara.security.device.session.device.GenericSessionSecurityApplicationFactory;
import de.obvara.tools.factory.InstanceSpec;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

public class GenericSessionSignerFactory extends
		GenericSessionSecurityApplicationFactory<SessionSigner> {

	@Override
	protected SessionSigner basicCreateInstance(IArgs args)
			throws ObjectCreationException {
		// The "app" entry takes precedence; "digestSigner" is consulted only when "app" yields no
		// signer.
		ISigner baseSigner = InstanceSpec.getAsInstance(args, "app", ISigner.class, null);
		if( baseSigner == null) {
			baseSigner = InstanceSpec.getAsInstance(args, "digestSigner", ISigner.class, null);	
		}
		if (baseSigner == null) {
			throw new ObjectCreationException("can't create session base app");
		}
		// getDevice is cast to CommonSessionDevice, so any other device type fails here with a
		// ClassCastException; initializeExpiration then replaces the constructor's default
		// timeout.
		SessionSigner sessionSigner = new SessionSigner(
				(CommonSessionDevice) getDevice(), baseSigner);
		sessionSigner.initializeExpiration(args);
		return sessionSigner;
	}

	@Override
	public Class<SessionSigner> getResultType() {
		return SessionSigner.class;
	}
}
