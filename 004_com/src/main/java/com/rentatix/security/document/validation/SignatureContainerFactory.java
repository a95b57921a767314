package com.rentatix.security.document.validation;

/**
 * Factory access class.
 * 
 */
public class SignatureContainerFactory {

	static private ISignatureContainerFactory Active;

	/**
	 * The active factory to use.
	 * 
	 * @return the active factory to use.
	 */
	static public ISignatureContainerFactory get() {
		// Lazy and unsynchronized; concurrent first calls may create two instances.
		if (Active == null) {
			Active = new DefaultSignatureContainerFactory();
		}
		return Active;
	}

	/**
	 * Redirect to a new default factory.
	 * 
	 * @param value
	 *            the new factory
	 */
	static public void set(ISignatureContainerFactory value) {
		// Setting null restores the default on the next get.
		Active = value;
	}

}
