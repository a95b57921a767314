/*
 * Decodes a revocation-values CMS attribute into a RevocationValuesAttribute holding CRL and OCSP
 * wrappers. decodeAttribute parses the raw Attribute, then getCRLs and getOCSPs each convert one
 * list of the parsed RevocationValues. Here the OCSP list already holds basic responses, so there
 * is no status check and every entry produces exactly one wrapper.
 */
package de.obvara.security.method.cms.attribute.decoder;

import de.obvara.asn1.cms.attr.AttributeRevocationValues;
import de.obvara.asn1.cms.attr.RevocationValues;
import de.obvara.asn1.common.Attribute;
import de.obvara.security.crl.IX509CRL;
import de.obvara.security.crl.common.X509CRL;
import de.obvara.security.ocsp.IOCSPResponse;
import de.obvara.security.ocsp.common.OCSPResponse;
import de.obvara.security.signature.attribute.IAttributeDecoder;
import de.obvara.security.signature.attribute.IRevocationValuesAttribute;
import de.obvara.security.signature.attribute.impl.RevocationValuesAttribute;

import java.io.IOException;
import java.security.cert.CRLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.bouncycastle.asn1.ocsp.BasicOCSPResponse;
import org.bouncycastle.asn1.x509.CertificateList;
import org.bouncycastle.cert.ocsp.BasicOCSPResp;

public class RevocationValuesDecoder implements IAttributeDecoder {

	@SuppressWarnings("all")
	public IRevocationValuesAttribute decodeAttribute(Object srcAttribute)
			throws IOException {
		Attribute cmsAttribute = (Attribute) srcAttribute;
		AttributeRevocationValues attrRev = AttributeRevocationValues.FACTORY
				.create(cmsAttribute);
		// A missing attribute or missing values give null, not an attribute with empty arrays.
		if (attrRev == null || attrRev.getRevocationValues() == null) {
			return null;
		}
		RevocationValues values = attrRev.getRevocationValues();
		IX509CRL[] crls = getCRLs(values);
		IOCSPResponse[] ocsps = getOCSPs(values);
		return new RevocationValuesAttribute(crls, ocsps);
	}

	@SuppressWarnings("all")
	private IX509CRL[] getCRLs(RevocationValues values) throws IOException {
		List result = new ArrayList();
		for (Iterator i = values.getCRLs().iterator(); i.hasNext();) {
			CertificateList certList = (CertificateList) i.next();
			try {
				result.add(new X509CRL(certList));
			} catch (CRLException e) {
				// Converting CRLException to IOException makes the first bad CRL fail the entire
				// attribute.
				throw new IOException(e.getLocalizedMessage(), e);
			}
		}
		return (IX509CRL[]) result.toArray(new IX509CRL[result.size()]);
	}

	@SuppressWarnings("all")
	private IOCSPResponse[] getOCSPs(RevocationValues values) {
		List result = new ArrayList();
		for (Iterator i = values.getOCSPs().iterator(); i.hasNext();) {
			// With no status filtering, the output array has one entry per input response, in the
			// same order.
			BasicOCSPResponse basicOcsp = (BasicOCSPResponse) i.next();
			result.add(new OCSPResponse(new BasicOCSPResp(basicOcsp)));
		}
		return (IOCSPResponse[]) result.toArray(new IOCSPResponse[result.size()]);
	}

	public String getOID() {
		return "1.2.840.113549.1.9.16.2.24";
	}

}
