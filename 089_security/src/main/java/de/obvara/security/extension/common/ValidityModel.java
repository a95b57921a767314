package de.obvara.security.extension.common;

import de.obvara.asn1.model.ASN1Based;

/**
 * The Common PKI certificate extension ValidityModel (1.3.6.1.4.1.8301.3.5): a sequence of the
 * validity model id (chain or shell model OID) and optional model specific information.
 */
public class ValidityModel extends ASN1Based {

	public static class Factory extends ASN1Based.Factory<ValidityModel> {
	}

	public static final Factory FACTORY = new Factory();

	/**
	 * @return The OID of the validity model.
	 */
	public String getId() {
		// Reads only the first element, the model OID; any model specific information after it is
		// ignored here.
		return getValueHolder().getChild(0).toDERObjectIdentifier().getId();
	}

}
