/*
 * Base for PKCS#15 secret key objects. The factory removes an outer tag before parsing and maps
 * both a plain sequence and a tagged element to the single Any subclass. Unlike the private and
 * public key bases, no subclass attributes are cached here.
 */
package de.obvara.security.smartcard.pkcs15;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1Tools;
import de.obvara.tools.reflect.ObjectCreationException;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1TaggedObject;

/**
 * A class that provides access to secret key objects stored in the
 * smartprofile.
 * 
 * <code><pre>
 * SecretKeyObject ::= 
 *  SEQUENCE {
 * 	commonObjectAttributes		CommonObjectAttributes,
 * 	commonKeyAttributes					CommonKeyAttributes,
 * 	commonSecretKeyAttributes		CommonSecretKeyAttributes,
 * 	typeAttributes							[1] Any
 * }
 * </pre></code>
 * 
 */
abstract public class SecretKeyObject extends KeyObject {

	static class Factory<T extends SecretKeyObject> extends KeyObject.Factory<T> {

		@Override
		protected T basicCreate(ASN1Encodable asn1) throws ObjectCreationException {
			ASN1Encodable newAsn1 = asn1;
			// An outer tag, explicit or implicit, is replaced by its base object before the
			// superclass factory parses it.
			if (newAsn1 instanceof ASN1TaggedObject taggedObject) {
				newAsn1 = taggedObject.getBaseObject();
			}
			return super.basicCreate(newAsn1);
		}

		protected ASN1Based.Factory selectSubtypeFactory(ASN1Encodable asn1) throws ObjectCreationException {
			if (asn1 == null) {
				// A null input gives a null factory and no error.
				return null;
			}
			// Both accepted shapes lead to the same Any factory, so no typed secret key variant is
			// chosen here.
			if (ASN1Tools.isASN1Sequence(asn1)) {
				return SecretKeyObjectAny.FACTORY;
			} else if (ASN1Tools.isASN1Tagged(asn1)) {
				return SecretKeyObjectAny.FACTORY;
			}
			// Input that is neither a sequence nor tagged, such as a bare BOOLEAN, ends in this
			// exception.
			throw new ObjectCreationException("SecretKeyObject based on " + asn1 + " not supported");
		}
	}

	public static final Factory<SecretKeyObject> FACTORY = new Factory<>();

	protected SecretKeyObject() {
		super();
	}
}
