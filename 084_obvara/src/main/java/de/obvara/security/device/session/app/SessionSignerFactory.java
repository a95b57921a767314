/*
 * Creates a SessionSigner whose base signer comes from the base device, requested by the ISigner
 * class name with the same args, then sets its expiration from license properties and those args.
 */
package de.obvara.security.device.session.app;

import de.obvara.security.app.signature.ISigner;
import de.obvara.security.device.session.device.CommonSessionDevice;
import de.obvara.security.device.session.device.SessionSecurityApplicationFactory;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * A Factory that will be used to create {@link SessionSigner} instances from a
 * given {@link Args} descriptor.
 */
public class SessionSignerFactory extends
		SessionSecurityApplicationFactory<SessionSigner> {

	@Override
	protected SessionSigner basicCreateInstance(IArgs args)
			throws ObjectCreationException {
		ISigner baseSigner = (ISigner) getBaseDevice()
				.createApplication(ISigner.class.getName(), args);
		// If the base device cannot supply a signer, creation stops with an
		// ObjectCreationException, so no wrapper is built around null.
		if (baseSigner == null) {
			throw new ObjectCreationException("can't create session base app");
		}
		SessionSigner sessionSigner = new SessionSigner(
				(CommonSessionDevice) getDevice(), baseSigner);
		sessionSigner.initializeExpiration(args);
		return sessionSigner;
	}

	public Class<SessionSigner> getResultType() {
		return SessionSigner.class;
	}

}
