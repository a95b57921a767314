package de.obvara.security.method.pkcs7.verification;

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
import org.bouncycastle.cert.ocsp.BasicOCSPResp;

/**
 * Some wrapper for revocation infos in a {@link PKCS7Signature} object.
 */
public class RevocationInfos {

	private final RevocationInfoChoices choices;

	/**
	 * Instantiate a revocation infos instance based on CMS data.
	 * 
	 * @param choices
	 *            {@link RevocationInfoChoices} object from CMS signature data or
	 *            <code>null</code> (no revocation infos available).
	 */
	public RevocationInfos(RevocationInfoChoices choices) {
		this.choices = choices;
	}

	/**
	 * 
	 * @return Array of CRLs.
	 * @throws IOException
	 *             If an error occurred during parsing of CRLs.
	 */
	public IX509CRL[] getCRLs() throws IOException {
		if (choices == null) {
			return new IX509CRL[0];
		}
		List<X509CRL> cRLs = new ArrayList<>();
		// The raw cast reinterprets the untyped list; any element that is not a CertificateList
		// fails with a ClassCastException here.
		for (CertificateList cRL : (List<CertificateList>) (List) choices.getCertificateLists()) {
			try {
				cRLs.add(new X509CRL(cRL));
			} catch (CRLException e) {
				// The first unparseable CRL aborts the whole call; no partial list is returned.
				throw new IOException(e.getLocalizedMessage(), e);
			}
		}
		return cRLs.toArray(new IX509CRL[cRLs.size()]);
	}

	/**
	 * 
	 * @return Array of OCSP responses.
	 * @throws IOException
	 *             If an error occurred during parsing of OCSP responses.
	 */
	public IOCSPResponse[] getOCSPResponses() throws IOException {
		if (choices == null) {
			return new IOCSPResponse[0];
		}
		List<de.obvara.security.ocsp.common.OCSPResponse> ocspResponses = new ArrayList<>();
		for (OtherRevocationInfoFormat otherRevocationInfo : (List<OtherRevocationInfoFormat>) (List) choices
				.getOtherRevocationInfo()) {
			// Other revocation formats are ignored.
			if (otherRevocationInfo instanceof OCSPRevocationInfo) {
				OCSPRevocationInfo ocspRevocationInfo = (OCSPRevocationInfo) otherRevocationInfo;
				OCSPResponse ocspResponse = ocspRevocationInfo.getOCSPResponse();
				// only responses with status "successful" (0) carry response bytes
				if (ocspResponse.getResponseStatus().getValue().intValue() == 0) {
					ocspResponses.add(new de.obvara.security.ocsp.common.OCSPResponse(new BasicOCSPResp(
							BasicOCSPResponse.getInstance(ocspResponse.getResponseBytes().getResponse().getOctets()))));
				}
			}
		}
		return ocspResponses.toArray(new IOCSPResponse[ocspResponses.size()]);
	}
}
