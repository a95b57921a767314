package de.obvara.security.smartcard.pkcs15;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1Tools;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.tools.reflect.ObjectCreationException;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1TaggedObject;

/**
 * PKCS#15 certificate object:
 * 
 * <pre>
 * CertificateType ::= CHOICE {
 *   x509Certificate CertificateObject{X509CertificateAttributes},
 *   x509AttributeCertificate [0] ..., spkiCertificate [1] ..., pgpCertificate [2] ...,
 *   wtlsCertificate [3] ..., x9-68Certificate [4] ..., cvCertificate [5] ... }
 * CertificateObject{CertAttributes} ::= PKCS15Object{CommonCertificateAttributes, NULL,
 *   CertAttributes}
 * </pre>
 * 
 * All alternatives start their type attributes with the value (usually a path to the
 * certificate file), so they are read with {@link CertificateObjectX509}.
 */
abstract public class CertificateObject extends Pkcs15Object {

	static public class Factory<T extends CertificateObject> extends Pkcs15Object.Factory<T> {

		@Override
		protected T basicCreate(ASN1Encodable asn1) throws ObjectCreationException {
			ASN1Encodable newAsn1 = asn1;
			// The x509Certificate alternative is a plain SEQUENCE, while the others are tagged
			// [0]..[5]. Stripping the tag lets every alternative be parsed with the same object
			// layout.
			if (newAsn1.toASN1Primitive() instanceof ASN1TaggedObject taggedObject) {
				newAsn1 = taggedObject.getBaseObject();
			}
			return super.basicCreate(newAsn1);
		}

		/**
		 * A null input yields null. An input that is neither a sequence nor tagged throws an
		 * exception instead of falling back to a default.
		 */
		@Override
		protected ASN1Based.Factory selectSubtypeFactory(ASN1Encodable asn1) throws ObjectCreationException {
			if (asn1 == null) {
				return null;
			}
			// Tagged alternatives also use the X.509 reader, because all of them start their type
			// attributes with the value.
			if (ASN1Tools.isASN1Sequence(asn1) || ASN1Tools.isASN1Tagged(asn1)) {
				return CertificateObjectX509.FACTORY;
			}
			throw new ObjectCreationException("CertificateObject based on " + asn1 + " not supported"); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	public static final Factory<CertificateObject> FACTORY = new Factory<>();

	protected CertificateObject() {
		super();
	}

	/**
	 * The file selector of the certificate (relative to the PKCS#15 application), or null if the
	 * certificate is not stored in a file.
	 */
	public CardFileSelector getCardFileSelector() {
		// Each step may be missing. A value stored directly rather than through a path also gives
		// null.
		AbstractValueObjectHolder attributes = getCertificateAttributes();
		if (attributes == null) {
			return null;
		}
		ObjectValue value = attributes.getValue();
		if (value == null) {
			return null;
		}
		ReferencedValue referenced = value.getIndirect();
		if (referenced == null || referenced.getPath() == null) {
			return null;
		}
		return referenced.getPath().toCardFileSelector();
	}

	/**
	 * The type attributes of the certificate.
	 */
	public abstract AbstractValueObjectHolder getCertificateAttributes();

	@Override
	public ASN1Based getClassAttributes() {
		return getCommonCertificateAttributes();
	}

	public CommonCertificateAttributes getCommonCertificateAttributes() {
		return CommonCertificateAttributes.FACTORY.create(baseGetClassAttributes());
	}

	@Override
	public Identifier getIdentifier() {
		CommonCertificateAttributes attributes = getCommonCertificateAttributes();
		return attributes == null ? null : attributes.getIdentifier();
	}

	@Override
	public ASN1Based getSubClassAttributes() {
		// Certificates have no subclass attributes, matching the NULL in the CertificateObject
		// template.
		return null;
	}

	@Override
	public ASN1Based getTypeAttributes() {
		return getCertificateAttributes();
	}

	@Override
	protected void initializeAfterCreateNew() {
		super.initializeAfterCreateNew();
		// New objects get empty common certificate attributes, so that getIdentifier finds a
		// holder. This runs after the base has been set up.
		baseSetClassAttributes(CommonCertificateAttributes.FACTORY.createNew().getValueHolder());
	}
}
