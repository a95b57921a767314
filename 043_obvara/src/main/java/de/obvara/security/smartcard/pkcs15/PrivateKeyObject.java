/*
 * Base for PKCS#15 private key objects. Its factory strips an outer tag before parsing and picks
 * the concrete subclass from the shape of the ASN.1 data. After parsing, the common private key
 * attributes are read from the subclass-attributes slot and cached.
 */
package de.obvara.security.smartcard.pkcs15;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1Tools;
import de.obvara.tools.reflect.ObjectCreationException;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1TaggedObject;

/**
 * A class that provides access to private key objects stored in the
 * smartprofile.
 * 
 * <code><pre>
 * PrivateKeyObject ::= 
 *  SEQUENCE {
 * 	commonObjectAttributes CommonObjectAttributes,
 * 	commonKeyAttributes CommonKeyAttributes,
 * 	commonPrivateKeyAttributes CommonPrivateKeyAttributes,
 * 	typeAttributes [1] Any
 * }
 * </pre></code>
 * 
 */
abstract public class PrivateKeyObject extends KeyObject {

	static class Factory<T extends PrivateKeyObject> extends KeyObject.Factory<T> {

		@Override
		protected T basicCreate(ASN1Encodable asn1) throws ObjectCreationException {
			ASN1Encodable newAsn1 = asn1;
			// Works for both explicit and implicit outer tags, since the base object of either is
			// what gets parsed.
			if (newAsn1 instanceof ASN1TaggedObject taggedObject) {
				newAsn1 = taggedObject.getBaseObject();
			}
			return super.basicCreate(newAsn1);
		}

		protected ASN1Based.Factory selectSubtypeFactory(ASN1Encodable asn1) throws ObjectCreationException {
			// A null input yields no subtype factory at all instead of an exception.
			if (asn1 == null) {
				return null;
			}
			// A plain sequence is taken to be an RSA key object.
			if (ASN1Tools.isASN1Sequence(asn1)) {
				return PrivateKeyObjectRSA.FACTORY;
			}
			if (ASN1Tools.isASN1Tagged(asn1)) {
				ASN1TaggedObject tagged = (ASN1TaggedObject) asn1.toASN1Primitive();
				// Only the tag number decides: [0] selects the EC subclass, and any other number,
				// for example [3], falls back to the generic Any subclass.
				switch (tagged.getTagNo()) {
				case 0:
					// tag [0] marks EC key attributes
					return PrivateKeyObjectEC.FACTORY;
				default:
					return PrivateKeyObjectAny.FACTORY;
				}
			}
			// Input that is neither a sequence nor tagged, such as a bare INTEGER, is rejected
			// here.
			throw new ObjectCreationException("PrivateKeyObject based on " + asn1 + " not supported");
		}
	}

	public static final Factory<PrivateKeyObject> FACTORY = new Factory<>();

	/**
	 * Only initializeAfterCreate assigns this field; nothing in this class sets it for objects
	 * built through createNew.
	 */
	private CommonPrivateKeyAttributes commonPrivateKeyAttributes;

	protected PrivateKeyObject() {
		super();
	}

	public CommonPrivateKeyAttributes getCommonPrivateKeyAttributes() {
		return commonPrivateKeyAttributes;
	}

	@Override
	public ASN1Based getSubClassAttributes() {
		return getCommonPrivateKeyAttributes();
	}

	@Override
	protected void initializeAfterCreate() {
		// The superclass must run first so that the value holder is in place before the subclass
		// slot is read.
		super.initializeAfterCreate();
		commonPrivateKeyAttributes = CommonPrivateKeyAttributes.FACTORY
				.create(baseGetSubClassAttributes());
	}
}
