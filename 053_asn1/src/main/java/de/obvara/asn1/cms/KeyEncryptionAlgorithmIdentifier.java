/*
 * Specializes AlgorithmIdentifier for key encryption, and its factory adds no overrides. create
 * sets the given algorithm object identifier string and stores an ASN.1 NULL as the parameters.
 */
package de.obvara.asn1.cms;

import de.obvara.asn1.common.AlgorithmIdentifier;
import de.obvara.asn1.model.ASN1Based;

import org.bouncycastle.asn1.DERNull;

/**
 * <pre>
 * AlgorithmIdentifier  ::=  SEQUENCE  {
 *       algorithm               OBJECT IDENTIFIER,
 *       parameters              ANY DEFINED BY algorithm OPTIONAL  }
 * </pre>
 * 
 */
public class KeyEncryptionAlgorithmIdentifier extends AlgorithmIdentifier {

	public static class Factory
			extends ASN1Based.Factory<KeyEncryptionAlgorithmIdentifier> {

	}

	public static final KeyEncryptionAlgorithmIdentifier.Factory FACTORY = new Factory();

	public static KeyEncryptionAlgorithmIdentifier create(String algorithmId) {
		final KeyEncryptionAlgorithmIdentifier result = FACTORY.createNew();
		result.setAlgorithm(algorithmId);
		// NULL parameters are written for whatever algorithm is passed in.
		result.setParameters(DERNull.INSTANCE);
		return result;
	}
}
