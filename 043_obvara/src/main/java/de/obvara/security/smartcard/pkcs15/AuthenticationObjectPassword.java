package de.obvara.security.smartcard.pkcs15;

import de.obvara.asn1.model.ASN1Based;

/**
 * A password (PIN) authentication object with {@link PasswordAttributes}.
 */
public class AuthenticationObjectPassword extends AuthenticationObject {

	static public class Factory extends AuthenticationObject.Factory<AuthenticationObjectPassword> {
		@Override
		protected ASN1Based.Factory selectSubtypeFactory(org.bouncycastle.asn1.ASN1Encodable asn1) {
			// Each password object is built by this factory itself; no subtype is chosen from the
			// encoding.
			return this;
		}
	}

	public static final Factory FACTORY = new Factory();

	public AuthenticationObjectPassword() {
		super();
	}

	public PasswordAttributes getPinAttributes() {
		return PasswordAttributes.FACTORY.create(baseGetTypeAttributes());
	}

	@Override
	public ASN1Based getTypeAttributes() {
		return getPinAttributes();
	}

	@Override
	public boolean isPin() {
		return true;
	}

	/**
	 * A password object is usable if its attributes can be read and its encoding is known.
	 */
	@Override
	public boolean isValid() {
		// A malformed attribute encoding can throw while it is read. Any RuntimeException counts
		// as invalid, so callers that filter by isValid skip the object instead of failing.
		try {
			PasswordAttributes attributes = getPinAttributes();
			// A missing or unknown pwdType also makes the object unusable.
			return attributes != null && attributes.getPwdType() != null && attributes.getPwdType().isKnown();
		} catch (RuntimeException e) {
			return false;
		}
	}
}
