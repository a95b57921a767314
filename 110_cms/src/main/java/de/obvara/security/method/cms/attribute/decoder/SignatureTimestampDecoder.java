/*
 * Decodes a signature-timestamp attribute into one ITimestampToken per CMS structure it contains,
 * keeping their order. Unlike the neighbouring decoders, an attribute with no entries is treated
 * as an error instead of producing null.
 */
package de.obvara.security.method.cms.attribute.decoder;

import de.obvara.asn1.cms.CMS;
import de.obvara.asn1.cms.attr.AttributeTimestamp;
import de.obvara.asn1.common.Attribute;
import de.obvara.security.method.cms.timestamp.TimestampToken;
import de.obvara.security.signature.attribute.IAttributeDecoder;
import de.obvara.security.signature.attribute.ISignatureTimestampAttribute;
import de.obvara.security.signature.attribute.impl.SignatureTimestampAttribute;
import de.obvara.security.timestamp.ITimestampToken;

import java.io.IOException;

public class SignatureTimestampDecoder implements IAttributeDecoder {

	public ISignatureTimestampAttribute decodeAttribute(Object srcAttribute)
			throws IOException {
		Attribute cmsAttribute = (Attribute) srcAttribute;
		AttributeTimestamp cmsTimestamp = AttributeTimestamp.FACTORY
				.create(cmsAttribute);
		// At least one timestamp is required; with zero entries, control falls through to the
		// IOException below.
		if (cmsTimestamp.size() > 0) {
			CMS[] cmses = cmsTimestamp.getTimestamps();
			ITimestampToken[] timestamps = new ITimestampToken[cmses.length];
			for (int i = 0; i < cmses.length; i++) {
				// Token i is created from CMS i, so index positions match the encoded order.
				timestamps[i] = TimestampToken.create(cmses[i]);
			}
			return new SignatureTimestampAttribute(timestamps);
		}
		throw new IOException("Attribute 'Timestamp' must have at least one entry");
	}

	public String getOID() {
		return "1.2.840.113549.1.9.16.2.14";
	}

}
