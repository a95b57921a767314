package de.obvara.security.smartcard.pkcs15;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1Tools;
import de.obvara.tools.reflect.ObjectCreationException;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1TaggedObject;

/**
 * PKCS#15 / ISO 7816-15 authentication object:
 * 
 * <pre>
 * AuthenticationType ::= CHOICE {
 *   pwd               AuthenticationObject {PasswordAttributes},
 *   biometricTemplate [0] AuthenticationObject {BiometricAttributes},
 *   authKey           [1] AuthenticationObject {AuthKeyAttributes},
 *   external          [2] AuthenticationObject {ExternalAuthObjectAttributes} }
 * AuthenticationObject {AuthObjectAttributes} ::= PKCS15Object {
 *   CommonAuthenticationObjectAttributes, NULL, AuthObjectAttributes}
 * </pre>
 */
abstract public class AuthenticationObject extends Pkcs15Object {

	static public class Factory<T extends AuthenticationObject> extends Pkcs15Object.Factory<T> {

		@Override
		protected T basicCreate(ASN1Encodable asn1) throws ObjectCreationException {
			ASN1Encodable newAsn1 = asn1;
			// The tagged alternatives ([0] biometric, [1] authKey, [2] external) are unwrapped, so
			// the base factory sees the inner PKCS15Object sequence.
			if (newAsn1.toASN1Primitive() instanceof ASN1TaggedObject taggedObject) {
				newAsn1 = taggedObject.getBaseObject();
			}
			return super.basicCreate(newAsn1);
		}

		@Override
		protected ASN1Based.Factory selectSubtypeFactory(ASN1Encodable asn1) throws ObjectCreationException {
			// Null input selects no subtype.
			if (asn1 == null) {
				return null;
			}
			// An untagged sequence is the pwd alternative. Every tagged alternative goes to
			// AuthenticationObjectOther, and other encodings are rejected.
			if (ASN1Tools.isASN1Sequence(asn1)) {
				return AuthenticationObjectPassword.FACTORY;
			}
			if (ASN1Tools.isASN1Tagged(asn1)) {
				return AuthenticationObjectOther.FACTORY;
			}
			throw new ObjectCreationException("AuthenticationObject based on " + asn1 + " not supported"); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	public static final Factory<AuthenticationObject> FACTORY = new Factory<>();

	protected AuthenticationObject() {
		super();
	}

	@Override
	public ASN1Based getClassAttributes() {
		// The class attributes of an authentication object are always its common authentication
		// attributes.
		return getCommonAuthenticationObjectAttributes();
	}

	public CommonAuthenticationObjectAttributes getCommonAuthenticationObjectAttributes() {
		return CommonAuthenticationObjectAttributes.FACTORY.create(baseGetClassAttributes());
	}

	/**
	 * The identifier of this authentication object (the authId of its class attributes). Other
	 * objects reference it with their authId.
	 */
	@Override
	public Identifier getIdentifier() {
		CommonAuthenticationObjectAttributes attributes = getCommonAuthenticationObjectAttributes();
		// Null attributes give a null identifier instead of an exception.
		return attributes == null ? null : attributes.getAuthId();
	}

	@Override
	public ASN1Based getSubClassAttributes() {
		// The NULL slot of the definition, so there are never subclass attributes.
		return null;
	}

	/**
	 * true for password (PIN) objects.
	 */
	public boolean isPin() {
		// False here; only an override reports a PIN.
		return false;
	}
}
