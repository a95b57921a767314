/*
 * Base for PKI message builders that turns a header and body into the byte sequence that gets
 * protected.
 */
package de.obvara.security.cmp;

import de.obvara.asn1.model.ASN1SequenceHolder;

import java.io.IOException;

import org.bouncycastle.asn1.cmp.PKIBody;
import org.bouncycastle.asn1.cmp.PKIHeader;

public abstract class CommonPKIMessageBuilder implements IPKIMessageBuilder {

	protected CommonPKIMessageBuilder() {
		super();
	}

	protected byte[] getProtectedBytes(PKIHeader header, PKIBody body)
			throws IOException {
		// encoding of the sequence of header and body
		ASN1SequenceHolder seq = new ASN1SequenceHolder();
		seq.addChild(header);
		seq.addChild(body);
		return seq.toASN1Primitive().getEncoded();
	}
}
