/*
 * An Attributes subtype. Its nested Factory resolves to this declaring class, so create builds
 * CryptoInfos objects.
 */
package de.obvara.asn1.ers;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.x509.attr.Attributes;

public class CryptoInfos extends Attributes {

	public static final CryptoInfos.Factory FACTORY = new CryptoInfos.Factory();

	public static class Factory extends ASN1Based.Factory<CryptoInfos> {
	}
}
