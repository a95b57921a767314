package de.obvara.security.smartcard.pkcs15;

import de.obvara.asn1.model.ASN1Based;

/**
 * An authentication object other than a password (biometric template, authentication key or
 * external authentication); its type attributes are not interpreted.
 */
public class AuthenticationObjectOther extends AuthenticationObject {

	static public class Factory extends AuthenticationObject.Factory<AuthenticationObjectOther> {
		@Override
		protected ASN1Based.Factory selectSubtypeFactory(org.bouncycastle.asn1.ASN1Encodable asn1) {
			// Each password object is built by this factory itself; no subtype is chosen from the
			// encoding.
			return this;
		}
	}

	public static final Factory FACTORY = new Factory();

	public AuthenticationObjectOther() {
		super();
	}

	@Override
	public ASN1Based getTypeAttributes() {
		return AnyObject.FACTORY.create(baseGetTypeAttributes());
	}

	@Override
	public boolean isValid() {
		return false;
	}
}
