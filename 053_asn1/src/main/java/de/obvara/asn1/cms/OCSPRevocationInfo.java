/*
 * Carries an OCSP response as another-revocation-info entry. Each new instance gets the OCSP
 * response format identifier. setOCSPResponse stores the response's primitive form in a new value
 * holder, and getOCSPResponse parses it back with OCSPResponse.getInstance.
 */
package de.obvara.asn1.cms;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1ValueHolder;

import org.bouncycastle.asn1.ocsp.OCSPResponse;

/**
 * 
 * <code>OCSPResponse</code>
 * 
 */
public class OCSPRevocationInfo extends OtherRevocationInfoFormat {

	static public class Factory extends ASN1Based.Factory<OCSPRevocationInfo> {
	}

	public static final OCSPRevocationInfo.Factory FACTORY = new Factory();

	public static final String ID_RI_OCSP_RESPONSE = "1.3.6.1.5.5.7.16.2";

	public OCSPResponse getOCSPResponse() {
		return OCSPResponse.getInstance(getOtherRevInfo());
	}

	@Override
	protected void initializeAfterCreateNew() {
		super.initializeAfterCreateNew();
		// Runs after the superclass initialization, so every new instance carries the OCSP
		// response format identifier.
		setOtherRevInfoFormat(ID_RI_OCSP_RESPONSE);
	}

	public void setOCSPResponse(OCSPResponse ocspResponse) {
		setOtherRevInfo(ASN1ValueHolder.create(ocspResponse.toASN1Primitive()));
	}

}
