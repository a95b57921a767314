/*
 * Converts between IOCSPResponse and the full OCSP response structure. Encoding wraps the basic
 * response's DER bytes in ResponseBytes with a successful status, and decoding unwraps those bytes
 * back into an OCSPResponse wrapper.
 */
package de.obvara.security.ocsp.common;

import de.obvara.security.ocsp.IOCSPResponse;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.ocsp.BasicOCSPResponse;
import org.bouncycastle.asn1.ocsp.OCSPResponseStatus;
import org.bouncycastle.asn1.ocsp.ResponseBytes;
import org.bouncycastle.cert.ocsp.BasicOCSPResp;

public class OCSPTools {
	
	/**
	 * The response-type OID is fixed, matching decodeOCSPResponse, which always parses the payload
	 * as a basic response; the status is always SUCCESSFUL.
	 */
	public static org.bouncycastle.asn1.ocsp.OCSPResponse asAsn1OcspResponse(IOCSPResponse ocspResponse) throws IOException{
		ResponseBytes responseBytes = new ResponseBytes(
				new ASN1ObjectIdentifier("1.3.6.1.5.5.7.48.1.1"),
				new DEROctetString(ocspResponse.getEncoded()));
		return new org.bouncycastle.asn1.ocsp.OCSPResponse(
				new OCSPResponseStatus(OCSPResponseStatus.SUCCESSFUL), responseBytes);
		
	}

	public static IOCSPResponse decodeOCSPResponse(byte[] bOcspResponse) {
		org.bouncycastle.asn1.ocsp.OCSPResponse ocspResponse = org.bouncycastle.asn1.ocsp.OCSPResponse.getInstance(bOcspResponse);
		return decodeOCSPResponse(ocspResponse);
	}
	
	/**
	 * The response must carry responseBytes, because they are dereferenced without a check. Their
	 * octets are parsed as a BasicOCSPResponse whatever response type they declare.
	 */
	public static IOCSPResponse decodeOCSPResponse(org.bouncycastle.asn1.ocsp.OCSPResponse ocspResponse) {

		byte[] encBasicOCSPResp = ocspResponse.getResponseBytes()
				.getResponse().getOctets();
		IOCSPResponse resultResponse = new OCSPResponse(new BasicOCSPResp(
				BasicOCSPResponse.getInstance(encBasicOCSPResp)));

		return resultResponse;
	}
	
	public static byte[] encodeAsn1OcspResponse(IOCSPResponse ocspResponse) throws IOException {
		return asAsn1OcspResponse(ocspResponse).getEncoded();
	}

	private OCSPTools() {
	}

}
