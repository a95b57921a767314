/*
 * Decodes the body of an attribute certificate into typed fields as soon as a value holder is
 * attached, walking the sequence children in a fixed order with a moving index. The optional
 * version comes first and decides which holder form is decoded. The trailing unique id and
 * extensions are read only when children remain. The getters return the cached results of that
 * single pass, so later edits to the holder are not seen until a new holder is set.
 */
package de.obvara.asn1.x509.attr;

import de.obvara.asn1.common.AlgorithmIdentifier;
import de.obvara.asn1.common.Version;
import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1Tools;
import de.obvara.asn1.model.ASN1ValueHolder;
import de.obvara.asn1.x509.CertificateSerialNumber;
import de.obvara.asn1.x509.Validity;

import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.x509.X509Extensions;

/**
 * AttributeCertificateInfo ::= SEQUENCE { version AttCertVersion -- version is
 * v2, holder Holder, issuer AttCertIssuer, -- signature is the OID of the
 * algorithm used to sign attribute certificate signature AlgorithmIdentifier,
 * serialNumber CertificateSerialNumber, attrCertValidityPeriod
 * AttCertValidityPeriod, attributes SEQUENCE OF Attribute, issuerUniqueID
 * IssuerUniqueID OPTIONAL, extensions Extensions OPTIONAL }
 * <p>
 * AttCertVersion ::= INTEGER {v2(1) }
 */
public class AttributeCertificateInfo extends ASN1Based {

	static public class Factory extends ASN1Based.Factory<AttributeCertificateInfo> {
	};

	static public final AttributeCertificateInfo.Factory FACTORY = new AttributeCertificateInfo.Factory();

	private Version version;

	private AttributeCertificateSubject subject;

	private AttributeCertificateIssuer issuer;

	private AlgorithmIdentifier signature;

	private CertificateSerialNumber serialNumber;

	private Validity attrCertValidityPeriod;

	private Attributes attributes;

	private DERBitString issuerUniqueId;

	private X509Extensions extensions;

	public Validity getAttrCertValidityPeriod() {
		return attrCertValidityPeriod;
	}

	public Attributes getAttributes() {
		return attributes;
	}

	public X509Extensions getExtensions() {
		return extensions;
	}

	public AttributeCertificateIssuer getIssuer() {
		return issuer;
	}

	public DERBitString getIssuerUniqueId() {
		return issuerUniqueId;
	}

	public CertificateSerialNumber getSerialNumber() {
		return serialNumber;
	}

	public AlgorithmIdentifier getSignature() {
		return signature;
	}

	public AttributeCertificateSubject getSubject() {
		return subject;
	}

	/**
	 * An absent version reads as 0, which read() uses to pick the version 1 holder form; a stored
	 * version is returned as is.
	 */
	public Version getVersion() {
		if (version == null) {
			return Version.create(0);
		} else {
			return version;
		}
	}

	/**
	 * Walks the children with nextIndex, which advances only for fields that are actually present.
	 * Example: with no version and both optionals, the holder is child 0, issuer 1, signature 2,
	 * serial 3, validity 4, attributes 5, unique id 6 and extensions 7. With a version, every
	 * position shifts up by one.
	 */
	private void read() {
		int nextIndex = 0;
		ASN1ValueHolder versionHolder = getValueHolder().getChild(nextIndex);
		// A tagged first child is taken as the holder, meaning no version is encoded, so the index
		// stays at 0.
		if (versionHolder.isTagged()) {
			this.version = null;
		} else {
			this.version = Version.FACTORY.create(versionHolder);
			nextIndex++;
		}
		ASN1ValueHolder subjectHolder = getValueHolder().getChild(nextIndex);
		// Must run after the version step: a missing or 0 version selects the V1 holder form, and
		// any other value selects the V2 form.
		if (getVersion().getIntValue() == 0) {
			subject = AttributeCertificateSubjectV1.FACTORY.create(subjectHolder);
		} else {
			subject = AttributeCertificateSubjectV2.FACTORY.create(subjectHolder);
		}
		nextIndex++;
		ASN1ValueHolder issuerHolder = getValueHolder().getChild(nextIndex);
		this.issuer = AttributeCertificateIssuer.FACTORY.create(issuerHolder);
		nextIndex++;
		ASN1ValueHolder signatureHolder = getValueHolder().getChild(nextIndex);
		this.signature = AlgorithmIdentifier.FACTORY.create(signatureHolder);
		nextIndex++;
		ASN1ValueHolder serialNumberHolder = getValueHolder().getChild(nextIndex);
		this.serialNumber = CertificateSerialNumber.FACTORY.create(serialNumberHolder);
		nextIndex++;
		ASN1ValueHolder attrCertValidityPeriodHolder = getValueHolder().getChild(nextIndex);
		this.attrCertValidityPeriod = Validity.FACTORY.create(attrCertValidityPeriodHolder);
		nextIndex++;
		ASN1ValueHolder attributesHolder = getValueHolder().getChild(nextIndex);
		this.attributes = Attributes.FACTORY.create(attributesHolder);
		nextIndex++;
		if (nextIndex < getValueHolder().size()) {
			ASN1ValueHolder issuerUniqueIdHolder = getValueHolder().getChild(nextIndex);
			// Only a BIT STRING counts as the unique id; anything else is left for the extensions
			// step without advancing the index.
			if (ASN1Tools.isInstanceOf(issuerUniqueIdHolder, DERBitString.class)) {
				this.issuerUniqueId = issuerUniqueIdHolder.toDERBitString();
				nextIndex++;
			} else {
				this.issuerUniqueId = null;
			}
		}
		if (nextIndex < getValueHolder().size()) {
			this.extensions = X509Extensions.getInstance(getValueHolder().getChild(nextIndex).toASN1Primitive());
			nextIndex++;
		}
	}

	@Override
	protected void setValueHolder(ASN1ValueHolder valueHolder) {
		super.setValueHolder(valueHolder);
		read();
	}
}
