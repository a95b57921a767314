/*
 * Builds a KeystorePrincipalAdministration for a keystore device from args. The key pair generator
 * and certifier come from factories configured on the device, and the password comes from args.
 * getOperations builds a throwaway instance with empty args and turns its two capability flags
 * into the operation names "create" and "delete".
 */
package de.obvara.security.device.keystore.app.principals;

import de.obvara.security.app.ApplicationException;
import de.obvara.security.app.common.CommonSecurityApplicationFactory;
import de.obvara.security.app.principal.IPrincipalAdministration;
import de.obvara.security.certificate.creation.IKeyPairGenerator;
import de.obvara.security.device.IDevice;
import de.obvara.security.device.key.IPublicKeyCertifier;
import de.obvara.security.device.keystore.device.KeystoreDevice;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

import java.util.ArrayList;
import java.util.List;

public class KeystorePrincipalAdministrationFactory extends
		CommonSecurityApplicationFactory<KeystoreDevice, KeystorePrincipalAdministration> {

	/**
	 * Any failure, including a wrong device type, comes back as an ObjectCreationException.
	 */
	@Override
	protected KeystorePrincipalAdministration basicCreateApp(IArgs args)
			throws ObjectCreationException {
		try {
			KeystoreDevice device = getDevice(args);
			KeystorePrincipalAdministration app = new KeystorePrincipalAdministration(
					device);
			
			// keyPairGenerator factory is configured at device
			IArgs keyPairGeneratorArgs = ArgTools.getArgs(args,
					KeystorePrincipalAdministration.ARG_KEYPAIRGENERATOR,
					Args.create());
			// Without a generator factory on the device, the app keeps a null generator, and
			// createPrincipal cannot create keys.
			IFactory<IKeyPairGenerator> keyPairGeneratorFactory = device
					.getKeyPairGeneratorFactory();
			if (keyPairGeneratorFactory != null) {
				IKeyPairGenerator keyPairGenerator = keyPairGeneratorFactory
						.createInstance(keyPairGeneratorArgs);
				app.setKeyPairGenerator(keyPairGenerator);
			}

			// certifier factory is configured at device
			IFactory<IPublicKeyCertifier> certifierFactory = device
					.getCertifierFactory();
			// The certifier factory receives the full args, whereas the generator factory gets
			// only the nested subset under ARG_KEYPAIRGENERATOR.
			if (certifierFactory != null) {
				IPublicKeyCertifier certifier = certifierFactory
						.createInstance(args);
				app.setCertifier(certifier);
			}

			// Read once here; the provider lambda returns this same Secret on every call, or null
			// when the arg is absent.
			Secret password = ArgTools.getSecretHide(args,
					KeystorePrincipalAdministration.ARG_PASSWORD, null);
			app.setPasswordProvider(() -> password);
			return app;
		} catch (Exception e) {
			throw ExceptionTools.createTypedFromChain(e,
					ObjectCreationException.class);
		}
	}

	@Override
	public List<String> getOperations(IDevice device)
			throws ApplicationException {
		// A null device gets the superclass's operation list.
		if (device == null) {
			return super.getOperations(device);
		}
		try {
			// Requires a KeystoreDevice; the app is created only to query the device's create and
			// delete flags.
			KeystorePrincipalAdministration app = (KeystorePrincipalAdministration) ((KeystoreDevice) device)
					.basicCreateApplication(this, Args.create());
			ArrayList<String> list = new ArrayList<>();
			if (app.canCreate()) {
				list.add("create");
			}
			if (app.canDelete()) {
				list.add("delete");
			}
			return list;
		} catch (ObjectCreationException e) {
			throw new ApplicationException(e);
		}
	}

	/**
	 * Advertises the general administration interface rather than the keystore class.
	 */
	public Class getResultType() {
		return IPrincipalAdministration.class;
	}

}
