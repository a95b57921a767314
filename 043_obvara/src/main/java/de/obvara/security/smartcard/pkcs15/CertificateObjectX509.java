package de.obvara.security.smartcard.pkcs15;

/**
 * PKCS#15 X.509 certificate object with {@link X509CertificateAttributes}.
 */
public class CertificateObjectX509 extends CertificateObject {

	static public class Factory extends CertificateObject.Factory<CertificateObjectX509> {
		@Override
		protected de.obvara.asn1.model.ASN1Based.Factory selectSubtypeFactory(
				org.bouncycastle.asn1.ASN1Encodable asn1) {
			// This is the only certificate reader, so no further subtype is selected.
			return this;
		}
	}

	public static final Factory FACTORY = new Factory();

	public CertificateObjectX509() {
		super();
	}

	@Override
	public AbstractValueObjectHolder getCertificateAttributes() {
		return getX509CertificateAttributes();
	}

	public X509CertificateAttributes getX509CertificateAttributes() {
		return X509CertificateAttributes.FACTORY.create(baseGetTypeAttributes());
	}

	@Override
	protected void initializeAfterCreateNew() {
		super.initializeAfterCreateNew();
		// The super call has already set the class attributes; this step adds empty X.509 type
		// attributes.
		baseSetTypeAttributes(X509CertificateAttributes.FACTORY.createNew().getValueHolder());
	}
}
