package de.obvara.security.tl.impl;

import org.etsi.uri._02231.v2.ExtensionType;

/**
 * @see ExtensionType
 * 
 * 
 */

public abstract class Extension implements IExtension {
	/**
	 * The underlying JAXB extension object.
	 */
	private ExtensionType extension;

	/**
	 * Holds the JAXB ExtensionType so every subclass reads shared attributes, such as the critical
	 * flag, from one place.
	 */
	protected Extension(ExtensionType extension) {
		super();
		this.extension = extension;
	}

	protected ExtensionType getExtension() {
		return extension;
	}

	/**
	 * Return <code>true</code> if the processing of the extension is mandatory
	 * (and would cause the processing to fail for systems not supporting the
	 * extension).
	 * 
	 * @return
	 */
	@Override
	public boolean isCritical() {
		// Reads the flag straight from the wrapped JAXB object, which must not be null.
		return getExtension().isCritical();
	}

}
