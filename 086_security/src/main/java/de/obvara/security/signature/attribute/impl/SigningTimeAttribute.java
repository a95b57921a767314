package de.obvara.security.signature.attribute.impl;

import de.obvara.security.signature.attribute.ISigningTimeAttribute;
import java.util.Date;

/**
 * The signing time attribute: the time claimed by the signer.
 */
public class SigningTimeAttribute implements ISigningTimeAttribute {

	private final Date time;

	/**
	 * The mutable Date is stored and returned without a copy.
	 */
	public SigningTimeAttribute(Date time) {
		super();
		this.time = time;
	}

	@Override
	public Date getTime() {
		return time;
	}

	@Override
	public String getOID() {
		return OID;
	}

}
