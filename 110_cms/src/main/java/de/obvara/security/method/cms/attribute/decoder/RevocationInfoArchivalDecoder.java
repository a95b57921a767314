/*
 * Decodes an archived-revocation-information CMS attribute into an attribute object that holds CRL
 * and OCSP wrappers. decodeAttribute parses the raw Attribute through the ASN.1 factory. getCRLs
 * then walks the parsed structure's CRL list and getOCSPs walks its OCSP list, and the two arrays
 * are passed together to RevocationInfoArchivalAttribute. A CRL that fails to convert fails the
 * whole decode with an IOException, while OCSP entries whose status is not successful are skipped
 * without error.
 */
package de.obvara.security.method.cms.attribute.decoder;

import de.obvara.asn1.cms.attr.AttributeRevocationInfoArchival;
import de.obvara.asn1.cms.attr.RevocationInfoArchival;
import de.obvara.asn1.common.Attribute;
import de.obvara.security.crl.IX509CRL;
import de.obvara.security.crl.common.X509CRL;
import de.obvara.security.ocsp.IOCSPResponse;
import de.obvara.security.signature.attribute.IAttributeDecoder;
import de.obvara.security.signature.attribute.IRevocationInfoArchivalAttribute;
import de.obvara.security.signature.attribute.impl.RevocationInfoArchivalAttribute;

import java.io.IOException;
import java.security.cert.CRLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.bouncycastle.asn1.ocsp.BasicOCSPResponse;
import org.bouncycastle.asn1.ocsp.OCSPResponse;
import org.bouncycastle.asn1.ocsp.OCSPResponseStatus;
import org.bouncycastle.asn1.x509.CertificateList;
import org.bouncycastle.cert.ocsp.BasicOCSPResp;

public class RevocationInfoArchivalDecoder implements IAttributeDecoder {

	@SuppressWarnings("all")
	public IRevocationInfoArchivalAttribute decodeAttribute(Object srcAttribute)
			throws IOException {
		// The cast throws ClassCastException if the caller passes anything other than an
		// Attribute.
		Attribute cmsAttribute = (Attribute) srcAttribute;
		AttributeRevocationInfoArchival attrRev = AttributeRevocationInfoArchival.FACTORY
				.create(cmsAttribute);
		// Returns null rather than an empty attribute when the factory yields nothing or the
		// archival value is absent, so callers must handle null.
		if (attrRev == null || attrRev.getRevocationInfoArchival() == null) {
			return null;
		}
		RevocationInfoArchival revocationInfoArchival = attrRev
				.getRevocationInfoArchival();
		IX509CRL[] crls = getCRLs(revocationInfoArchival);
		IOCSPResponse[] ocsps = getOCSPs(revocationInfoArchival);
		return new RevocationInfoArchivalAttribute(crls, ocsps);
	}

	@SuppressWarnings("all")
	private IX509CRL[] getCRLs(RevocationInfoArchival revocationInfoArchival)
			throws IOException {
		List result = new ArrayList();
		for (Iterator i = revocationInfoArchival.getCRLs().iterator(); i
				.hasNext();) {
			CertificateList certList = (CertificateList) i.next();
			try {
				result.add(new X509CRL(certList));
			} catch (CRLException e) {
				// The first CRL that cannot be converted aborts the whole decode, so no partial
				// CRL array is ever returned.
				throw new IOException(e.getLocalizedMessage(), e);
			}
		}
		// An empty CRL list yields a zero-length array, not null.
		return (IX509CRL[]) result.toArray(new IX509CRL[result.size()]);
	}

	
	private IOCSPResponse[] getOCSPs(
			RevocationInfoArchival revocationInfoArchival) {
		List<IOCSPResponse> result = new ArrayList<IOCSPResponse>();
		for (OCSPResponse ocspResponse : revocationInfoArchival.getOCSPs()) {
			// Only successful responses are decoded. Any other status is skipped, so the output
			// can be shorter than the input; for example, three responses with one unsuccessful
			// give two entries.
			if (ocspResponse.getResponseStatus().getValue().intValue() == OCSPResponseStatus.SUCCESSFUL) {
				// decode the basic response from the encoded response bytes
				byte[] encBasicOCSPResp = ocspResponse.getResponseBytes()
						.getResponse().getOctets();
				// The project's OCSPResponse is written fully qualified because the Bouncy Castle
				// class with the same simple name is imported.
				result.add(new de.obvara.security.ocsp.common.OCSPResponse(
						new BasicOCSPResp(BasicOCSPResponse
								.getInstance(encBasicOCSPResp))));
			}
		}
		return result.toArray(new IOCSPResponse[result.size()]);
	}

	public String getOID() {
		return "1.2.840.113583.1.1.8";
	}

}
