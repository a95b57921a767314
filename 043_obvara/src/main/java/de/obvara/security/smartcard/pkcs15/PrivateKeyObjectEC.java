package de.obvara.security.smartcard.pkcs15;

/**
 * A class that provides access to private EC key objects stored in the
 * smartprofile.
 * 
 * <code><pre>
 * PrivateECKeyObject ::= 
 *  SEQUENCE {
 * 	commonObjectAttributes CommonObjectAttributes,
 * 	commonKeyAttributes CommonKeyAttributes,
 * 	commonPrivateKeyAttributes CommonPrivateKeyAttributes,
 * 	typeAttributes [1] PrivateECKeyAttributes
 * }
 * </pre></code>
 * 
 */
public class PrivateKeyObjectEC extends PrivateKeyObject {

	static class Factory extends PrivateKeyObject.Factory<PrivateKeyObjectEC> {
	}

	public static final Factory FACTORY = new Factory();

	/**
	 * Set only in initializeAfterCreate. createNew is not overridden, so this stays null on newly
	 * built objects.
	 */
	private PrivateECKeyAttributes privateECKeyAttributes;

	@Override
	public AbstractValueObjectHolder getKeyAttributes() {
		return getPrivateECKeyAttributes();
	}

	public PrivateECKeyAttributes getPrivateECKeyAttributes() {
		return privateECKeyAttributes;
	}

	/**
	 * Hook method for initialization after create. Subclasses may add
	 * initializations.
	 */
	@Override
	protected void initializeAfterCreate() {
		// The superclass must run first so that the common attributes are parsed before the [1]
		// type attributes.
		super.initializeAfterCreate();
		privateECKeyAttributes = PrivateECKeyAttributes.FACTORY
				.create(baseGetTypeAttributes());
	}

	@Override
	public boolean isEC() {
		return true;
	}

}
