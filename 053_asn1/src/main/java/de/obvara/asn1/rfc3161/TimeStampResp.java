/*
 * Reads the status from child 0 through Bouncy Castle's PKIStatusInfo.getInstance and the token
 * from child 1 as a CMS wrapper. The setters write the same two positions.
 */
package de.obvara.asn1.rfc3161;

import de.obvara.asn1.cms.CMS;
import de.obvara.asn1.model.ASN1Based;

import org.bouncycastle.asn1.cmp.PKIStatusInfo;

/**
 * This class models the 'TimeStampResp' type defined in rfc3161.
 * 
 * <pre>
 * 
 * TimeStampResp ::= SEQUENCE  {
 * status                  PKIStatusInfo,
 * timeStampToken          TimeStampToken     OPTIONAL  }
 * </pre>
 */
public class TimeStampResp extends ASN1Based {

	static public class Factory extends ASN1Based.Factory<TimeStampResp> {
	}

	static final public Factory FACTORY = new Factory();

	public PKIStatusInfo getStatus() {
		return PKIStatusInfo.getInstance(getValueHolder().getChild(0));
	}

	public CMS getTimeStampToken() {
		// The token is optional, so a sequence holding only the status returns null instead of
		// reading out of range.
		if (getValueHolder().size() < 2) {
			return null;
		}
		return CMS.FACTORY.create(getValueHolder().getChild(1));
	}

	public void setStatus(PKIStatusInfo status) {
		getValueHolder().setChild(0, status);
	}

	public void setTimeStampToken(CMS timeStampToken) {
		getValueHolder().setChild(1, timeStampToken);

	}
}
