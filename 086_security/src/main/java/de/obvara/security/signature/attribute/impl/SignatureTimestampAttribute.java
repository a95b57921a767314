package de.obvara.security.signature.attribute.impl;

import de.obvara.security.signature.attribute.ISignatureTimestampAttribute;
import de.obvara.security.timestamp.ITimestampToken;

/**
 * The signature timestamp attribute: timestamps over the signature value.
 */
public class SignatureTimestampAttribute implements ISignatureTimestampAttribute {

	private final ITimestampToken[] timestamps;

	/**
	 * The array is shared with the caller, not copied, and getTimestamps returns that same
	 * instance.
	 */
	public SignatureTimestampAttribute(ITimestampToken[] timestamps) {
		super();
		this.timestamps = timestamps;
	}

	@Override
	public ITimestampToken[] getTimestamps() {
		return timestamps;
	}

	@Override
	public String getOID() {
		return OID;
	}

}
