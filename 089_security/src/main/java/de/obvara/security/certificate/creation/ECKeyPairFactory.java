/*
 * Factory that creates elliptic-curve key pairs through the BC provider. The curve comes from the
 * curveName argument, and the generator is seeded from CryptoTools' secure random source. Provider
 * or algorithm lookup errors, being GeneralSecurityExceptions, are rethrown as
 * ObjectCreationException.
 */
package de.obvara.security.certificate.creation;

import de.obvara.tools.crypto.CryptoTools;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;

import org.bouncycastle.jce.ECNamedCurveTable;
import org.bouncycastle.jce.spec.ECParameterSpec;

public class ECKeyPairFactory implements IFactory<KeyPair> {

	/**
	 * The fully qualified class name serves as this factory's identifier.
	 */
	public static final String ID = ECKeyPairFactory.class.getName();

	public static final String ARG_CURVENAME = "curveName"; //$NON-NLS-1$

	public KeyPair createInstance(IArgs args) throws ObjectCreationException {
		try {
			// The BC provider must already be registered; otherwise getInstance throws
			// NoSuchProviderException, which becomes an ObjectCreationException.
			KeyPairGenerator kpGenerator = KeyPairGenerator.getInstance("EC",
					"BC");
			ECParameterSpec ecSpec = createParameterSpec(args);
			// Each call creates a fresh generator, so the chosen curve affects only this key pair.
			kpGenerator.initialize(ecSpec, CryptoTools.createSecureRandom());
			return kpGenerator.generateKeyPair();
		} catch (GeneralSecurityException e) {
			throw new ObjectCreationException(e);
		}
	}

	/**
	 * When no curveName argument is given, the curve defaults to prime256v1.
	 */
	protected ECParameterSpec createParameterSpec(IArgs args) {
		String curveName = ArgTools.getString(args, ARG_CURVENAME,
				"prime256v1");
		ECParameterSpec ecSpec = ECNamedCurveTable.getParameterSpec(curveName);
		// TODO what if curveName is not correct?
		return ecSpec;
	}
	
	public String getId() {
		return ID;
	}

	public Class<? extends KeyPair> getResultType() {
		return KeyPair.class;
	}

}
