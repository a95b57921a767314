/*
 * Models RSASSA-PSS parameters as a sequence of up to four optional, explicitly tagged fields: [0]
 * hash, [1] mask generation, [2] salt length and [3] trailer field. Getters return the PSS
 * defaults when a field is absent. Setters keep the fields in tag order. Each counts which earlier
 * fields are present to find its position, then replaces its own field if it exists or inserts at
 * that position. This lets the fields be set in any order.
 */
package de.obvara.asn1.common;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1TaggedHolder;
import de.obvara.asn1.model.ASN1ValueHolder;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.X509ObjectIdentifiers;

@SuppressWarnings("deprecation")
public class RSASSAPSSParams extends ASN1Based {

	public static class Factory extends ASN1Based.Factory<RSASSAPSSParams> {

	};

	public static final Factory FACTORY = new Factory();

	public AlgorithmIdentifier getHashAlgorithm() {
		if (!hasHashAlgorithm()) {
			// Default: SHA-1
			return AlgorithmIdentifier.create(X509ObjectIdentifiers.id_SHA1
					.getId());
		}
		// Tag 0 is found from index 0 and read through its explicit wrapper to reach the
		// AlgorithmIdentifier sequence.
		ASN1ValueHolder value = getValueHolder().getNextTaggedGetChild(0, 0,
				true);
		return AlgorithmIdentifier.FACTORY.create(value);
	}

	public AlgorithmIdentifier getMaskGenAlgorithm() {
		if (!hasMaskGenAlgorithm()) {
			// Default: MGF1SHA1
			AlgorithmIdentifier algorithm = AlgorithmIdentifier
					.create(PKCSObjectIdentifiers.id_mgf1.getId());
			// The MGF1 default carries SHA-1 as its parameters. That is an AlgorithmIdentifier
			// whose own parameters are DER NULL because create sets them.
			algorithm.setParameters(AlgorithmIdentifier.create(X509ObjectIdentifiers.id_SHA1
					.getId()));
			return algorithm;
		}
		ASN1ValueHolder value = getValueHolder().getNextTaggedGetChild(0, 1,
				true);
		return AlgorithmIdentifier.FACTORY.create(value);
	}

	public int getSaltLength() {
		if (!hasSaltLength()) {
			// Default: SHA-1
			return 20;
		}
		return getValueHolder().getNextTaggedGetChild(0, 2, true)
				.toDERInteger().getValue().intValue();
	}

	public int getTrailerField() {
		if (!hasTrailerField()) {
			// Default: trailerFieldBC
			return 1;
		}
		return getValueHolder().getNextTaggedGetChild(0, 3, true)
				.toDERInteger().getValue().intValue();
	}

	public boolean hasHashAlgorithm() {
		// Presence checks search by tag from index 0, so they do not depend on the field's
		// position.
		return getValueHolder().getNextTagged(0, 0) != null;
	}

	public boolean hasMaskGenAlgorithm() {
		return getValueHolder().getNextTagged(0, 1) != null;
	}

	public boolean hasSaltLength() {
		return getValueHolder().getNextTagged(0, 2) != null;
	}

	public boolean hasTrailerField() {
		return getValueHolder().getNextTagged(0, 3) != null;
	}

	public void setHashAlgorithm(AlgorithmIdentifier algorithmIdentifier) {
		ASN1TaggedHolder value = new ASN1TaggedHolder(true, 0,
				algorithmIdentifier);
		// The hash always comes first, so index 0 serves both replacement and insertion.
		int index = 0;
		if (hasHashAlgorithm()) {
			getValueHolder().setChild(index, value);
		} else {
			getValueHolder().insertChild(index, value);
		}

	}

	public void setMaskGenAlgorithm(AlgorithmIdentifier algorithmIdentifier) {
		ASN1TaggedHolder value = new ASN1TaggedHolder(true, 1,
				algorithmIdentifier);
		// For example, with the hash present and the mask absent, index becomes 1. The new [1]
		// field then goes after the hash, and any salt or trailer move back one place.
		int index = 0;
		if (hasHashAlgorithm()) {
			index += 1;
		}
		if (hasMaskGenAlgorithm()) {
			getValueHolder().setChild(index, value);
		} else {
			getValueHolder().insertChild(index, value);
		}
	}

	public void setSaltLength(int length) {
		ASN1TaggedHolder value = new ASN1TaggedHolder(true, 2,
				new ASN1Integer(length));
		int index = 0;
		if (hasHashAlgorithm()) {
			index += 1;
		}
		if (hasMaskGenAlgorithm()) {
			index += 1;
		}
		if (hasSaltLength()) {
			getValueHolder().setChild(index, value);
		} else {
			getValueHolder().insertChild(index, value);
		}
	}

	public void setTrailerField(int field) {
		ASN1TaggedHolder value = new ASN1TaggedHolder(true, 3,
				new ASN1Integer(field));
		// The trailer comes last, so its index equals the number of fields [0] to [2] present. For
		// example, it is 2 when the hash and salt are set but the mask is not.
		int index = 0;
		if (hasHashAlgorithm()) {
			index += 1;
		}
		if (hasMaskGenAlgorithm()) {
			index += 1;
		}
		if (hasSaltLength()) {
			index += 1;
		}
		if (hasTrailerField()) {
			getValueHolder().setChild(index, value);
		} else {
			getValueHolder().insertChild(index, value);
		}
	}

}
