package de.obvara.asn1.x509;

import de.obvara.asn1.common.AlgorithmIdentifier;
import de.obvara.asn1.common.Version;
import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1TaggedHolder;
import de.obvara.asn1.model.ASN1Tools;
import de.obvara.asn1.model.ASN1ValueHolder;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.DERBitString;

/**
 * describes actual certificate data to be signed.
 * 
 */
public class TBSCertificate extends ASN1Based {

	static public class Factory extends ASN1Based.Factory<TBSCertificate> {
	}

	public static final TBSCertificate.Factory FACTORY = new TBSCertificate.Factory();

	/**
	 * Identifier for the cryptographic algorithm used by the CA to sign this
	 * certificate. It is equal to the signatureAlgorithm field of the
	 * {@link Certificate}
	 * 
	 * @return the algorithm identifier used for signing
	 */
	public AlgorithmIdentifier getAlgorithmIdentifier() {
		ASN1ValueHolder algo;
		// The version field is optional, so when it is present every following positional field
		// shifts by one; for example the issuer is at 3 with a version and at 2 without.
		if (isVersionObjectExistent()) {
			algo = getValueHolder().getChild(2);
		} else {
			algo = getValueHolder().getChild(1);
		}
		return AlgorithmIdentifier.FACTORY.create(algo);
	}

	public Extensions getExtensions() {
		// Extensions are the context tag [3] searched for from index 5 onward, which lets them
		// follow the optional unique ids.
		ASN1ValueHolder ext = getValueHolder().getNextTaggedGetChild(5, 3, true);
		return Extensions.FACTORY.create(ext);
	}

	/**
	 * An {@link Name} of a certificate issuer.
	 * 
	 * @return The name of the certificate issuer.
	 */
	public Name getIssuer() {
		ASN1ValueHolder issuer;
		if (isVersionObjectExistent()) {
			issuer = getValueHolder().getChild(3);
		} else {
			issuer = getValueHolder().getChild(2);
		}
		return Name.FACTORY.create(issuer);
	}

	/**
	 * This field identifies the previous identity of a certificate.
	 */
	public DERBitString getIssuerUniqueId() {
		return getValueHolder().getNextTaggedGetChild(5, 1, false).toDERBitString();
	}

	public CertificateSerialNumber getSerialNumber() {
		ASN1ValueHolder serialNumber;
		if (isVersionObjectExistent()) {
			serialNumber = getValueHolder().getChild(1);
		} else {
			serialNumber = getValueHolder().getChild(0);
		}
		return CertificateSerialNumber.FACTORY.create(serialNumber);
	}

	/**
	 * An {@link Name} of a certificate owner.
	 * 
	 * @return The name of the certificate owner.
	 */
	public Name getSubject() {
		ASN1ValueHolder subject;
		if (isVersionObjectExistent()) {
			subject = getValueHolder().getChild(5);
		} else {
			subject = getValueHolder().getChild(4);
		}
		return Name.FACTORY.create(subject);
	}

	/**
	 * The encoded subject public key info.
	 */
	public byte[] getSubjectPublicKeyInfo() throws IOException {
		ASN1ValueHolder value;
		if (isVersionObjectExistent()) {
			value = getValueHolder().getChild(6);
		} else {
			value = getValueHolder().getChild(5);
		}
		return ASN1Tools.toByteArray(value);
	}

	public DERBitString getSubjectUniqueId() {
		return getValueHolder().getNextTaggedGetChild(5, 2, false).toDERBitString();
	}

	public Validity getValidity() {
		ASN1ValueHolder validity;
		if (isVersionObjectExistent()) {
			validity = getValueHolder().getChild(4);
		} else {
			validity = getValueHolder().getChild(3);
		}
		return Validity.FACTORY.create(validity);
	}

	/**
	 * The version of the encoded certificate.
	 * 
	 * @return The version.
	 */
	public Version getVersion() {
		// A missing version field means version 0, which is v1.
		Version v = Version.FACTORY.create(getValueHolder().getNextTaggedGetChild(0, 0, true));
		if (v == null) {
			v = Version.create(0);
		}
		return v;
	}

	private boolean isVersionObjectExistent() {
		// Looks for context tag [0] at index 0, the only place the version may appear.
		ASN1ValueHolder o = getValueHolder().getNextTagged(0, 0);
		return o != null;
	}

	/**
	 * See {@link #getAlgorithmIdentifier()}.
	 * 
	 * @param algoId
	 */
	public void setAlgorithmIdentifier(AlgorithmIdentifier algoId) {
		if (isVersionObjectExistent()) {
			getValueHolder().setChild(2, algoId);
		} else {
			getValueHolder().setChild(1, algoId);
		}
	}

	/**
	 * See {@link #getExtensions()}.
	 * 
	 * @param extensions
	 */
	public void setExtensions(Extensions extensions) {
		// Index 7 is where extensions fall after the seven fixed fields including a version; each
		// unique id present, tags [1] and [2], moves it one further.
		int index = isVersionObjectExistent() ? 7 : 6;
		if (getValueHolder().getNextTagged(index, 1) != null) {
			index++;
		}
		if (getValueHolder().getNextTagged(index, 2) != null) {
			index++;
		}
		ASN1TaggedHolder tagged = new ASN1TaggedHolder(true, 3, extensions);
		getValueHolder().setChild(index, tagged);
	}

	/**
	 * See {@link #getIssuer()}.
	 * 
	 * @param issuer
	 */
	public void setIssuer(Name issuer) {
		if (isVersionObjectExistent()) {
			getValueHolder().setChild(3, issuer);
		} else {
			getValueHolder().setChild(2, issuer);
		}
	}

	/**
	 * See {@link #getSerialNumber()}.
	 * 
	 * @param serialNumber
	 */
	public void setSerialNumber(CertificateSerialNumber serialNumber) {
		if (isVersionObjectExistent()) {
			getValueHolder().setChild(1, serialNumber);
		} else {
			getValueHolder().setChild(0, serialNumber);
		}
	}

	/**
	 * See {@link #getSubject()}.
	 * 
	 * @param subject
	 */
	public void setSubject(Name subject) {
		if (isVersionObjectExistent()) {
			getValueHolder().setChild(5, subject);
		} else {
			getValueHolder().setChild(4, subject);
		}
	}

	/**
	 * See {@link #getSubjectPublicKeyInfo()}.
	 * 
	 * @param value
	 */
	public void setSubjectPublicKeyInfo(byte[] value) throws IOException {
		// The bytes must be a complete DER encoding of a SubjectPublicKeyInfo; parse failures
		// surface as IOException.
		ASN1Encodable wrapped = ASN1Tools.create(value);
		if (isVersionObjectExistent()) {
			getValueHolder().setChild(6, wrapped);
		} else {
			getValueHolder().setChild(5, wrapped);
		}
	}

	/**
	 * See {@link #getValidity()}.
	 * 
	 * @param validity
	 */
	public void setValidity(Validity validity) {
		if (isVersionObjectExistent()) {
			getValueHolder().setChild(4, validity);
		} else {
			getValueHolder().setChild(3, validity);
		}
	}

	/**
	 * See {@link #getVersion()}.
	 * 
	 * @param version
	 */
	public void setVersion(Version version) {
		if (isVersionObjectExistent()) {
			// An existing version is replaced in place; otherwise inserting at 0 shifts every
			// field, so all indexes then use the version offset.
			ASN1TaggedHolder tagged = new ASN1TaggedHolder(true, 0, version);
			getValueHolder().setChild(0, tagged);
		} else {
			ASN1TaggedHolder tagged = new ASN1TaggedHolder(true, 0, version);
			getValueHolder().insertChild(0, tagged);
		}
	}
}
