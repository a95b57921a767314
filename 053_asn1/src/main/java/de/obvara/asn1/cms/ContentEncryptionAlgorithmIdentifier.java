/*
 * Algorithm identifier for content encryption. The create method builds a fresh instance with the
 * given OID and an ASN.1 NULL as its parameters.
 */
package de.obvara.asn1.cms;

import de.obvara.asn1.common.AlgorithmIdentifier;
import de.obvara.asn1.model.ASN1Based;

import org.bouncycastle.asn1.DERNull;

public class ContentEncryptionAlgorithmIdentifier extends AlgorithmIdentifier {

	public static class Factory extends
			ASN1Based.Factory<ContentEncryptionAlgorithmIdentifier> {

		public Factory() {
			super();
		}

	}

	static public final Factory FACTORY = new Factory();

	public static ContentEncryptionAlgorithmIdentifier create(String oid) {
		ContentEncryptionAlgorithmIdentifier result = FACTORY.createNew();
		result.setAlgorithm(oid);
		// The parameters are set to DER NULL rather than left out.
		result.setParameters(DERNull.INSTANCE);
		return result;
	}

	public ContentEncryptionAlgorithmIdentifier() {
		super();
	}
}
