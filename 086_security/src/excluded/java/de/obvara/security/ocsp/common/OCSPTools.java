/*
 * Converts between the IOCSPResponse wrapper and Bouncy Castle's outer OCSP response structure.
 * Encoding places the encoded basic response inside ResponseBytes under a fixed type OID with
 * status 0 (successful). Decoding does the reverse, unpacking ResponseBytes into a BasicOCSPResp
 * that is wrapped in OCSPResponse.
 */
package de.obvara.security.ocsp.common;

import de.obvara.security.ocsp.IOCSPResponse;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.ocsp.BasicOCSPResponse;
import org.bouncycastle.asn1.ocsp.OCSPResponseStatus;
import org.bouncycastle.asn1.ocsp.ResponseBytes;
import org.bouncycastle.cert.ocsp.BasicOCSPResp;

/**
 * Helper methods for OCSP handling.
 */
public class OCSPTools {
	public static org.bouncycastle.asn1.ocsp.OCSPResponse asAsn1OcspResponse(IOCSPResponse ocspResponse) throws IOException {
		// The status is always 0, successful, whatever status the response was originally received
		// with; the type OID labels the wrapped bytes as the basic response produced by
		// getEncoded.
		ResponseBytes rb = new ResponseBytes(new ASN1ObjectIdentifier("1.3.6.1.5.5.7.48.1.1"),
				new DEROctetString(ocspResponse.getEncoded()));
		return new org.bouncycastle.asn1.ocsp.OCSPResponse(
				new OCSPResponseStatus(0), rb);
	}
	
	public static IOCSPResponse decodeOCSPResponse(byte[] data) {
		org.bouncycastle.asn1.ocsp.OCSPResponse ocspResponse =	org.bouncycastle.asn1.ocsp.OCSPResponse.getInstance(data);
		return decodeOCSPResponse(ocspResponse);
	}

	public static IOCSPResponse decodeOCSPResponse(org.bouncycastle.asn1.ocsp.OCSPResponse ocspResponse) {
		// Only the response bytes are read; the outer status and the response type OID are not
		// checked before the bytes are parsed as a basic response.
		ResponseBytes rb = ocspResponse.getResponseBytes();
		ASN1OctetString octstr = rb.getResponse();
		BasicOCSPResponse br = BasicOCSPResponse.getInstance(octstr.getOctets());
		return new OCSPResponse(new BasicOCSPResp(br));
	}

	public static byte[] encodeAsn1OcspResponse(IOCSPResponse ocspResponse)
			throws IOException {
		return asAsn1OcspResponse(ocspResponse).getEncoded();
	}

	private OCSPTools() {
	}
}
