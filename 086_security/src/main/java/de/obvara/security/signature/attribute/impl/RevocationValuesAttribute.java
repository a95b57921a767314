package de.obvara.security.signature.attribute.impl;

import de.obvara.security.crl.IX509CRL;
import de.obvara.security.ocsp.IOCSPResponse;
import de.obvara.security.signature.attribute.IRevocationValuesAttribute;

/**
 * The revocation values attribute: CRLs and OCSP responses embedded as validation data.
 */
public class RevocationValuesAttribute implements IRevocationValuesAttribute {

	private final IX509CRL[] crls;

	private final IOCSPResponse[] ocsps;

	/**
	 * CRLs and OCSP responses are kept as the given arrays, not copied; either may be null.
	 */
	public RevocationValuesAttribute(IX509CRL[] crls, IOCSPResponse[] ocsps) {
		super();
		this.crls = crls;
		this.ocsps = ocsps;
	}

	@Override
	public IX509CRL[] getCRLs() {
		return crls;
	}

	@Override
	public IOCSPResponse[] getOCSPs() {
		return ocsps;
	}

	@Override
	public String getOID() {
		return OID;
	}

}
