package de.obvara.security.smartcard.pkcs15;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.tools.string.PrettyPrinter;

/**
 * Base of the PKCS#15 key objects (private, public and secret keys):
 * 
 * <pre>
 * PKCS15Object { CommonObjectAttributes, CommonKeyAttributes, [0] Common...KeyAttributes,
 *   [1] ...KeyAttributes }
 * </pre>
 */
abstract public class KeyObject extends Pkcs15Object {

	static public class Factory<T extends KeyObject> extends Pkcs15Object.Factory<T> {
		//
	}

	protected KeyObject() {
		super();
	}

	public KeyAccessFlags getAccessFlags() {
		CommonKeyAttributes attributes = getCommonKeyAttributes();
		// Returns null when there are no common key attributes.
		return attributes == null ? null : attributes.getAccessFlags();
	}

	@Override
	public ASN1Based getClassAttributes() {
		return getCommonKeyAttributes();
	}

	/**
	 * The common key attributes (child 1).
	 */
	public CommonKeyAttributes getCommonKeyAttributes() {
		// Child 1 of the object, the CommonKeyAttributes.
		return CommonKeyAttributes.FACTORY.create(baseGetClassAttributes());
	}

	@Override
	public Identifier getIdentifier() {
		CommonKeyAttributes attributes = getCommonKeyAttributes();
		return attributes == null ? null : attributes.getIdentifier();
	}

	/**
	 * The type specific key attributes (starting with the key value).
	 */
	public abstract AbstractValueObjectHolder getKeyAttributes();

	public int getKeyReference() {
		CommonKeyAttributes attributes = getCommonKeyAttributes();
		// Gives -1 when there are no common key attributes.
		return attributes == null ? -1 : attributes.getKeyReference();
	}

	@Override
	public ASN1Based getTypeAttributes() {
		return getKeyAttributes();
	}

	public KeyUsageFlags getUsage() {
		CommonKeyAttributes attributes = getCommonKeyAttributes();
		return attributes == null ? null : attributes.getUsage();
	}

	@Override
	protected void initializeAfterCreateNew() {
		super.initializeAfterCreateNew();
		// New key objects get empty common key attributes after the base setup, so that the
		// getters above find a holder.
		baseSetClassAttributes(CommonKeyAttributes.FACTORY.createNew().getValueHolder());
	}

	/**
	 * Subclasses override these two methods; the base reports neither EC nor RSA.
	 */
	public boolean isEC() {
		return false;
	}

	public boolean isRSA() {
		return false;
	}

	@Override
	public void toString(PrettyPrinter printer) {
		super.toString(printer);
	}
}
