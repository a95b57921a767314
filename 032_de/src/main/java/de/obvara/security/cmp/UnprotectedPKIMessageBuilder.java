package de.obvara.security.cmp;

import org.bouncycastle.asn1.cmp.PKIBody;
import org.bouncycastle.asn1.cmp.PKIHeaderBuilder;
import org.bouncycastle.asn1.cmp.PKIMessage;

/**
 * Builds PKI messages without protection: the header carries no protection algorithm and the
 * message no protection value.
 */
public class UnprotectedPKIMessageBuilder extends CommonPKIMessageBuilder {

	public UnprotectedPKIMessageBuilder() {
		super();
	}

	@Override
	public PKIMessage createPKIMessage(PKIHeaderBuilder headerBuilder, PKIBody body)
			throws CMPException {
		// The two-argument constructor leaves the protection and the extra certificates absent.
		return new PKIMessage(headerBuilder.build(), body);
	}
}
