package de.obvara.security.extension.common;

import de.obvara.security.extension.IX509Extension;
import de.obvara.security.extension.IX509ExtensionHandler;
import de.obvara.security.extension.X509ExtensionRegistry;

/**
 * An {@link IX509Extension} of an OID without a dedicated class: it keeps the DER value as it is.
 */
public class GenericX509Extension extends CommonX509Extension {

	private final String oid;

	private final byte[] value;

	public GenericX509Extension(String oid, byte[] value) {
		super();
		this.oid = oid;
		// The array is kept and returned as given, not copied.
		this.value = value;
	}

	/**
	 * The label of the handler registered for the OID, the OID itself if there is none.
	 */
	@Override
	public String getLabel() {
		// Looked up on every call, so a handler registered later changes the label.
		IX509ExtensionHandler handler = X509ExtensionRegistry.get().lookupExtensionHandler(getOid());
		if (handler == null) {
			return getOid();
		}
		return handler.getLabel();
	}

	@Override
	public String getOid() {
		return oid;
	}

	@Override
	public byte[] getValue() {
		return value;
	}

}
