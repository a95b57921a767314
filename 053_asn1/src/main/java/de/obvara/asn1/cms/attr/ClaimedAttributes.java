package de.obvara.asn1.cms.attr;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.x509.attr.Attributes;

/**
 * The attributes a signer claims for itself in a {@link SignerAttributeV2}.
 * 
 * <pre>
 * ClaimedAttributes ::= SEQUENCE OF Attribute
 * </pre>
 */
public class ClaimedAttributes extends Attributes {

	/**
	 * No override of basicCreateValueHolder, so the base factory's holder is used.
	 */
	static public class Factory extends ASN1Based.Factory<ClaimedAttributes> {
	}

	static public final ClaimedAttributes.Factory FACTORY = new ClaimedAttributes.Factory();

	public ClaimedAttributes() {
		super();
	}

}
