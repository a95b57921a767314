package de.obvara.security.extension.common;

import de.obvara.security.extension.IX509Extension;
import de.obvara.security.extension.IX509ExtensionHandler;
import de.obvara.security.extension.X509ExtensionRegistry;
import de.obvara.tools.presentation.IPresentationSupport;

/**
 * The common implementation of {@link IX509Extension}.
 * 
 */
public abstract class CommonX509Extension implements IX509Extension,
		IPresentationSupport {

	/**
	 * Defaults to false, matching the ASN.1 DEFAULT FALSE of the critical field.
	 */
	private boolean critical;

	/**
	 * 
	 */
	protected CommonX509Extension() {
	}

	@Override
	public String getDescription() {
		return getLabel();
	}

	@Override
	public String getIconName() {
		return null;
	}

	@Override
	public String getLabel() {
		// Labels come from the handler registered for this OID in the shared registry.
		IX509ExtensionHandler handler = X509ExtensionRegistry.get()
				.lookupExtensionHandler(getOid());
		// An OID with no registered handler gives a null handler and a NullPointerException here.
		return handler.getLabel();
	}

	@Override
	public String getTip() {
		// Tip and description both resolve to the handler label.
		return getDescription();
	}

	/**
	 * @return {@code true} if this extension is marked with the critical flag.
	 */
	@Override
	public boolean isCritical() {
		return critical;
	}

	/**
	 * @param critical
	 *            the critical to set
	 */
	public void setCritical(boolean critical) {
		this.critical = critical;
	}

}
