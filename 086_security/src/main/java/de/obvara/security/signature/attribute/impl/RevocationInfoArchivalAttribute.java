package de.obvara.security.signature.attribute.impl;

import de.obvara.security.crl.IX509CRL;
import de.obvara.security.ocsp.IOCSPResponse;
import de.obvara.security.signature.attribute.IRevocationInfoArchivalAttribute;

/**
 * The Adobe revocation info archival attribute: CRLs and OCSP responses embedded by PDF signers.
 */
public class RevocationInfoArchivalAttribute implements IRevocationInfoArchivalAttribute {

	private final IX509CRL[] crls;

	private final IOCSPResponse[] ocsps;

	/**
	 * Both arrays are stored and returned without copying or null checks, so a null list stays
	 * null.
	 */
	public RevocationInfoArchivalAttribute(IX509CRL[] crls, IOCSPResponse[] ocsps) {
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
