package de.obvara.asn1.cms;

import de.obvara.asn1.common.AlgorithmIdentifier;
import de.obvara.asn1.common.Version;
import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1TaggedHolder;
import de.obvara.asn1.model.ASN1ValueHolder;

/**
 * The information about one signer of a {@link SignedData}.
 * 
 * <pre>
 * SignerInfo ::= SEQUENCE {
 *      version CMSVersion,
 *      sid SignerIdentifier,
 *      digestAlgorithm DigestAlgorithmIdentifier,
 *      signedAttrs [0] IMPLICIT SignedAttributes OPTIONAL,
 *      signatureAlgorithm SignatureAlgorithmIdentifier,
 *      signature SignatureValue,
 *      unsignedAttrs [1] IMPLICIT UnsignedAttributes OPTIONAL }
 * </pre>
 */
public class SignerInfo extends ASN1Based {
	/**
	 * Layout: child 0 version, 1 sid, 2 digest algorithm, then the optional signed attributes
	 * tagged 0, the signature algorithm, the signature and the optional unsigned attributes tagged
	 * 1.
	 */
	static public class Factory extends ASN1Based.Factory<SignerInfo> {
	}

	static final public Factory FACTORY = new Factory();

	public AlgorithmIdentifier getDigestAlgorithm() {
		// Positions 0 to 2 come before the optional field, so they are fixed.
		return AlgorithmIdentifier.FACTORY.create(getValueHolder().getChild(2));
	}

	public SignerIdentifier getSid() {
		return SignerIdentifier.FACTORY.create(getValueHolder().getChild(1));
	}

	public SignatureValue getSignature() {
		return SignatureValue.FACTORY.create(getValueHolder().getChild(indexSignatureAlgorithm() + 1));
	}

	public AlgorithmIdentifier getSignatureAlgorithm() {
		return AlgorithmIdentifier.FACTORY.create(getValueHolder().getChild(indexSignatureAlgorithm()));
	}

	/**
	 * @return The signed attributes or null if there are none.
	 */
	public SignedAttributes getSignedAttrs() {
		// Signed attributes can only sit at index 3 and carry tag 0.
		return SignedAttributes.FACTORY.create(getValueHolder().getNextTaggedGetChild(3, 0, false));
	}

	/**
	 * @return The unsigned attributes or null if there are none.
	 */
	public UnsignedAttributes getUnsignedAttrs() {
		// Tag 1 tells the unsigned attributes apart from the untagged signature algorithm and
		// signature.
		return UnsignedAttributes.FACTORY.create(getValueHolder().getNextTaggedGetChild(3, 1, false));
	}

	public Version getVersion() {
		return Version.FACTORY.create(getValueHolder().getChild(0));
	}

	/**
	 * The signature algorithm follows the digest algorithm, shifted by one when signed attributes
	 * are present.
	 */
	protected int indexSignatureAlgorithm() {
		// With signed attributes the layout is 3 signedAttrs, 4 signature algorithm, 5 signature,
		// 6 unsignedAttrs; without them it is 3, 4 and 5.
		if (isSignedAttrsExistent()) {
			return 4;
		}
		return 3;
	}

	private boolean isSignedAttrsExistent() {
		return getValueHolder().getNextTagged(3, 0) != null;
	}

	public void setDigestAlgorithm(AlgorithmIdentifier digestAlgorithm) {
		getValueHolder().setChild(2, digestAlgorithm);
	}

	public void setSid(SignerIdentifier sid) {
		getValueHolder().setChild(1, sid);
	}

	public void setSignature(SignatureValue signature) {
		getValueHolder().setChild(indexSignatureAlgorithm() + 1, signature);
	}

	public void setSignatureAlgorithm(AlgorithmIdentifier signatureAlgorithm) {
		getValueHolder().setChild(indexSignatureAlgorithm(), signatureAlgorithm);
	}

	/**
	 * Signed attributes always sit at index 3. An existing entry is replaced; otherwise the insert
	 * shifts the later children one place to the right.
	 */
	public void setSignedAttrs(SignedAttributes signedAttrs) {
		ASN1TaggedHolder tagged = new ASN1TaggedHolder(false, 0, signedAttrs);
		// An existing entry is replaced, because a second insert would leave two elements tagged
		// 0.
		if (isSignedAttrsExistent()) {
			getValueHolder().setChild(3, tagged);
		} else {
			// The insert moves the signature algorithm and signature from 3 and 4 to 4 and 5, and
			// indexSignatureAlgorithm then returns 4, so they are found again.
			getValueHolder().insertChild(3, tagged);
		}
	}

	/**
	 * Unsigned attributes are the last element, right after the signature.
	 */
	public void setUnsignedAttrs(UnsignedAttributes unsignedAttrs) {
		ASN1TaggedHolder tagged = new ASN1TaggedHolder(false, 1, unsignedAttrs);
		// Index 5 without signed attributes, 6 with them.
		getValueHolder().setChild(indexSignatureAlgorithm() + 2, tagged);
	}

	public void setVersion(Version version) {
		getValueHolder().setChild(0, version);
	}

	/**
	 * Version is 1 when the signer is identified by issuer and serial number, 3 when it is
	 * identified by subject key identifier.
	 */
	public void setVersionAccordingToContent() {
		// Starts at 1, so a missing sid gives version 1 just like issuerAndSerialNumber.
		int version = 1;
		SignerIdentifier sid = getSid();
		if (sid != null && sid.isSubjectKeyIdentifier()) {
			version = 3;
		}
		// Derived from the sid present at call time, so call this after setSid.
		setVersion(Version.create(version));
	}
}
