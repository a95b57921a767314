/*
 * Generates a new RSA key pair of 2048 bits on each call by creating an RSAKeyPairFactory instance
 * with a keySize arg through FactoryTools. A creation failure is rethrown as the
 * GeneralSecurityException that the method declares.
 */
package de.obvara.security.device.key;

import de.obvara.security.certificate.creation.IKeyPairGenerator;
import de.obvara.security.certificate.creation.RSAKeyPairFactory;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.factory.FactoryTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

import java.security.GeneralSecurityException;
import java.security.KeyPair;

public class DefaultKeyPairGenerator implements IKeyPairGenerator {

	@Override
	public KeyPair generateKeyPair() throws GeneralSecurityException {
		try {
			IArgs args = Args.create();
			// The key size is fixed here; callers cannot choose another size through this class.
			args.put("keySize", 2048);
			return FactoryTools.createInstance(
					RSAKeyPairFactory.class, args);
		} catch (ObjectCreationException e) {
			// The ObjectCreationException is turned into a GeneralSecurityException through its
			// cause chain, so callers see only the declared exception type.
			throw ExceptionTools.createTypedFromChain(e,
					GeneralSecurityException.class);
		}
	}

}
