/*
 * Turns a header builder and a body into a complete CMP message, failing with CMPException.
 */
package de.obvara.security.cmp;

import org.bouncycastle.asn1.cmp.PKIBody;
import org.bouncycastle.asn1.cmp.PKIHeaderBuilder;
import org.bouncycastle.asn1.cmp.PKIMessage;

public interface IPKIMessageBuilder {

	public PKIMessage createPKIMessage(PKIHeaderBuilder headerBuilder,
			PKIBody body) throws CMPException;

}
