/*
 * Decodes an object digest record into four cached fields as soon as a value holder is set. The
 * getters return those fields, and the other object type id is null when it is absent.
 */
package de.obvara.asn1.x509.attr;

import de.obvara.asn1.common.AlgorithmIdentifier;
import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1ValueHolder;

import org.bouncycastle.asn1.ASN1Enumerated;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERBitString;

/**
 * ObjectDigestInfo ::= SEQUENCE { digestedObjectType ENUMERATED { publicKey(0),
 * publicKeyCert(1), otherObjectTypes(2) }, otherObjectTypeID OBJECT IDENTIFIER
 * OPTIONAL, digestAlgorithm AlgorithmIdentifier, objectDigest BIT STRING }
 */
public class ObjectDigestInfo extends ASN1Based {

	static public class Factory extends ASN1Based.Factory<ObjectDigestInfo> {
	};

	static public final ObjectDigestInfo.Factory FACTORY = new ObjectDigestInfo.Factory();

	private ASN1Enumerated digestedObjectType;

	private ASN1ObjectIdentifier otherObjectTypeID;

	private AlgorithmIdentifier digestAlgorithm;

	private DERBitString objectDigest;

	public AlgorithmIdentifier getDigestAlgorithm() {
		return digestAlgorithm;
	}

	public ASN1Enumerated getDigestedObjectType() {
		return digestedObjectType;
	}

	public DERBitString getObjectDigest() {
		return objectDigest;
	}

	public ASN1ObjectIdentifier getOtherObjectTypeID() {
		return otherObjectTypeID;
	}

	private void read() {
		// Accepts 3 or 4 children: three when the optional object id is absent and four when it is
		// present. Any other count is rejected with an IllegalArgumentException.
		if (getValueHolder().size() > 4 || getValueHolder().size() < 3) {
			throw new IllegalArgumentException("Bad sequence size: " + getValueHolder().size());
		}
		this.digestedObjectType = getValueHolder().getChild(0).toDEREnumerated();
		// The fields after the enumerated type are found by ASN.1 type instead of by position,
		// because the optional object id shifts the later children. For example, with 3 children
		// the algorithm is child 1, and with 4 it is child 2.
		ASN1ValueHolder holder = getValueHolder().getNextTyped(0, ASN1ObjectIdentifier.class);
		if (holder != null) {
			this.otherObjectTypeID = holder.toDERObjectIdentifier();
		}
		this.digestAlgorithm = AlgorithmIdentifier.FACTORY
				.create(getValueHolder().getNextTyped(0, ASN1Sequence.class));
		this.objectDigest = getValueHolder().getNextTyped(0, DERBitString.class).toDERBitString();
	}

	@Override
	protected void setValueHolder(ASN1ValueHolder valueHolder) {
		super.setValueHolder(valueHolder);
		read();
	}

}
