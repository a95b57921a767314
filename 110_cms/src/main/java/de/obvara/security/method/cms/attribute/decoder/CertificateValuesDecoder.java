/*
 * Decodes the CertificateValues attribute into public-key certificate models: each ASN.1
 * Certificate is DER-encoded and parsed by the X509CertificateFactory, and the collected
 * certificates are wrapped in a CertificateValuesAttribute.
 */
package de.obvara.security.method.cms.attribute.decoder;

import de.obvara.asn1.cms.attr.AttributeCertificateValues;
import de.obvara.asn1.cms.attr.CertificateValues;
import de.obvara.asn1.common.Attribute;
import de.obvara.asn1.x509.Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.X509CertificateFactory;
import de.obvara.security.signature.attribute.IAttributeDecoder;
import de.obvara.security.signature.attribute.ICertificateValuesAttribute;
import de.obvara.security.signature.attribute.impl.CertificateValuesAttribute;

import java.io.IOException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Decode the CertificateValues attribute.
 * 
 */
public class CertificateValuesDecoder implements IAttributeDecoder {

	public CertificateValuesDecoder() {
		super();
	}

	@Override
	public ICertificateValuesAttribute decodeAttribute(Object srcAttribute)
			throws IOException {
		Attribute cmsAttribute = (Attribute) srcAttribute;
		List<IX509PublicKeyCertificate> result = new ArrayList<IX509PublicKeyCertificate>();

		AttributeCertificateValues attrCerts = AttributeCertificateValues.FACTORY
				.create(cmsAttribute);
		// Both the typed attribute and its value list are checked for null; either one missing
		// leaves the result list empty.
		if (attrCerts != null) {
			CertificateValues values = attrCerts.getCertificateValues();
			if (values != null) {
				for (Iterator iterator = values.getAll().iterator(); iterator
						.hasNext();) {
					Certificate cert = (Certificate) iterator.next();
					// A certificate that fails to parse aborts the decode with an IOException
					// carrying the CertificateException as cause.
					try {
						result.add(toX509Cert(cert));
					} catch (CertificateException e) {
						throw new IOException(e.getLocalizedMessage(), e);
					}
				}
			}
		}
		// When no certificate was collected, null is returned instead of an empty attribute,
		// unlike AttributeCertificatesDecoder.
		if (result.isEmpty()) {
			return null;
		}
		IX509PublicKeyCertificate[] certs = result
				.toArray(new IX509PublicKeyCertificate[result.size()]);
		return new CertificateValuesAttribute(certs);
	}

	public String getOID() {
		return "1.2.840.113549.1.9.16.2.23";
	}

	/**
	 * Re-encoding through getDEREncoded lets the factory build the certificate from bytes rather
	 * than from the ASN.1 object.
	 */
	private IX509PublicKeyCertificate toX509Cert(Certificate cert)
			throws IOException, CertificateException {
		return X509CertificateFactory.get().createPublicKeyCertificate(
				cert.getDEREncoded());
	}

}
