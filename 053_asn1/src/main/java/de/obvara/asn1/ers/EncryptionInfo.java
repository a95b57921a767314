/*
 * Wraps an EncryptionInfo value as a plain ASN1Based. Its nested Factory builds instances of this
 * class.
 */
package de.obvara.asn1.ers;

import de.obvara.asn1.model.ASN1Based;

public class EncryptionInfo extends ASN1Based {
	
	public static final EncryptionInfo.Factory FACTORY = new EncryptionInfo.Factory();

	public static class Factory extends ASN1Based.Factory<EncryptionInfo> {
	}
}
