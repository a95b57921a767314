/*
 * Factory that creates RSA key pairs with the default JCA provider, sized by the keySize argument.
 * Only a missing RSA algorithm is wrapped in ObjectCreationException.
 * X509PublicKeyCertificateCreator looks this factory up by ID when no key pair has been set.
 */
package de.obvara.security.certificate.creation;

import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;

public class RSAKeyPairFactory implements IFactory<KeyPair> {

	public static final String ID = RSAKeyPairFactory.class.getName();

	public static final String ARG_KEYSIZE = "keySize"; //$NON-NLS-1$

	public KeyPair createInstance(IArgs args) throws ObjectCreationException {
		KeyPairGenerator kpGenerator;
		try {
			// Unlike the EC factory, no provider is named, so the first installed provider that
			// offers RSA is used.
			kpGenerator = KeyPairGenerator.getInstance("RSA");
		} catch (NoSuchAlgorithmException e) {
			throw new ObjectCreationException(e);
		}
		// Uses a 2048-bit key when no keySize argument is given. An unsupported size makes
		// initialize throw an unchecked exception.
		kpGenerator.initialize(ArgTools.getInt(args, ARG_KEYSIZE, 2048));
		return kpGenerator.generateKeyPair();
	}
	
	public Class<? extends KeyPair> getResultType() {
		return KeyPair.class;
	}

	public String getId() {
		return ID;
	}

}
