package de.obvara.security.smartcard.pkcs15;

/**
 * A class that provides access to private key objects stored in the
 * smartprofile.
 * 
 * <code><pre>
 * PrivateKeyObjectAny ::= 
 *  SEQUENCE {
 * 	commonObjectAttributes CommonObjectAttributes,
 * 	commonKeyAttributes CommonKeyAttributes,
 * 	commonPrivateKeyAttributes CommonPrivateKeyAttributes,
 * 	typeAttributes [1] Any
 * }
 * </pre></code>
 * 
 */
public class PrivateKeyObjectAny extends PrivateKeyObject {

	static class Factory extends PrivateKeyObject.Factory<PrivateKeyObjectAny> {
	}

	public static final Factory FACTORY = new Factory();

	/**
	 * Wraps the [1] type attributes in a new generic holder on each call. Nothing is cached.
	 */
	@Override
	public AbstractValueObjectHolder getKeyAttributes() {
		return (AbstractValueObjectHolder) AnyValueObjectHolder.FACTORY.create(baseGetTypeAttributes());
	}

}
