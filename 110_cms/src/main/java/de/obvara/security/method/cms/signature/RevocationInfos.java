/*
 * Extracts certificate revocation lists and OCSP responses from CMS revocation information
 * choices, converting the ASN.1 structures into the library's CRL and OCSP response objects. A
 * null choices value is accepted, and then both getters return empty arrays.
 */
package de.obvara.security.method.cms.signature;

import de.obvara.asn1.cms.OCSPRevocationInfo;
import de.obvara.asn1.cms.OtherRevocationInfoFormat;
import de.obvara.asn1.cms.RevocationInfoChoices;
import de.obvara.asn1.x509.crl.CertificateList;
import de.obvara.security.crl.IX509CRL;
import de.obvara.security.crl.common.X509CRL;
import de.obvara.security.ocsp.IOCSPResponse;

import java.io.IOException;
import java.security.cert.CRLException;
import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.asn1.ocsp.BasicOCSPResponse;
import org.bouncycastle.asn1.ocsp.OCSPResponse;
import org.bouncycastle.asn1.ocsp.OCSPResponseStatus;
import org.bouncycastle.cert.ocsp.BasicOCSPResp;

/**
 * The RevocationInfoChoice collector helper.
 * 
 */
public class RevocationInfos {

	final private RevocationInfoChoices _choices;

	public RevocationInfos(RevocationInfoChoices choices) {
		super();
		this._choices = choices;
	}

	public IX509CRL[] getCRLs() throws IOException {
		if (_choices == null) {
			return new IX509CRL[0];
		}
		final List<IX509CRL> result = new ArrayList<IX509CRL>();
		for (CertificateList certificateList : _choices.getCertificateLists()) {
			// One undecodable CRL aborts the whole call: its CRLException is rethrown as
			// IOException and no partial array is returned.
			try {
				result.add(new X509CRL(certificateList));
			} catch (CRLException e) {
				throw new IOException(e.getLocalizedMessage(), e);
			}
		}
		return result.toArray(new IX509CRL[result.size()]);
	}

	public IOCSPResponse[] getOCSPResponses() throws IOException {
		if (_choices == null) {
			return new IOCSPResponse[0];
		}
		final List<IOCSPResponse> result = new ArrayList<IOCSPResponse>();
		for (OtherRevocationInfoFormat otherRevocationInfoFormat : _choices.getOtherRevocationInfo()) {
			// Only OCSP entries are read; other revocation formats are skipped without notice.
			if (otherRevocationInfoFormat instanceof OCSPRevocationInfo) {
				OCSPRevocationInfo ocspRevocationInfo = (OCSPRevocationInfo) otherRevocationInfoFormat;
				OCSPResponse ocspResponse = ocspRevocationInfo.getOCSPResponse();
				// only successful responses carry response bytes
				if (ocspResponse.getResponseStatus().getValue().intValue() == OCSPResponseStatus.SUCCESSFUL) {
					// The response bytes are decoded as a basic OCSP response through BouncyCastle
					// and wrapped in the library type; entries with any other status add nothing,
					// so the array can be shorter than the number of OCSP entries.
					byte[] encBasicOCSPResp = ocspResponse.getResponseBytes().getResponse().getOctets();
					result.add(new de.obvara.security.ocsp.common.OCSPResponse(
							new BasicOCSPResp(BasicOCSPResponse.getInstance(encBasicOCSPResp))));
				}
			}
		}
		return result.toArray(new IOCSPResponse[result.size()]);
	}
}
