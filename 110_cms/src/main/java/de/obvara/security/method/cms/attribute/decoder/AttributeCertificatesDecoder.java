/*
 * Decodes a CMS attribute listing attribute certificates: the generic Attribute is parsed into its
 * typed form, each contained certificate is wrapped as an X.509 version 1 attribute certificate
 * model, and the resulting array becomes an AttributeCertificatesAttribute.
 */
package de.obvara.security.method.cms.attribute.decoder;

import de.obvara.asn1.cms.attr.AttributeAttributeCertificates;
import de.obvara.asn1.common.Attribute;
import de.obvara.asn1.x509.attr.AttributeCertificate;
import de.obvara.security.certificate.IX509AttributeCertificate;
import de.obvara.security.certificate.attribute.X509V1AttributeCertificate;
import de.obvara.security.signature.attribute.IAttributeCertificatesAttribute;
import de.obvara.security.signature.attribute.IAttributeDecoder;
import de.obvara.security.signature.attribute.impl.AttributeCertificatesAttribute;

import java.io.IOException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.List;

/**
 * Decode the AttributeCertificates attribute.
 * 
 */
public class AttributeCertificatesDecoder implements IAttributeDecoder {

	public AttributeCertificatesDecoder() {
		super();
	}

	@Override
	public IAttributeCertificatesAttribute decodeAttribute(Object srcAttribute)
			throws IOException {
		Attribute cmsAttribute = (Attribute) srcAttribute;
		AttributeAttributeCertificates attrs = AttributeAttributeCertificates.FACTORY
				.create(cmsAttribute);
		IX509AttributeCertificate[] attributeCertificates = getAttributeCertificates(attrs);
		return new AttributeCertificatesAttribute(attributeCertificates);
	}

	private IX509AttributeCertificate[] getAttributeCertificates(
			AttributeAttributeCertificates attrs) throws IOException {
		List<IX509AttributeCertificate> result = new ArrayList<IX509AttributeCertificate>();
		for (AttributeCertificate attributeCertificate : attrs
				.getAttributeCertificates()) {
			try {
				// A CertificateException for any single certificate aborts the whole decode and is
				// rethrown as IOException, keeping the cause.
				result.add(new X509V1AttributeCertificate(attributeCertificate));
			} catch (CertificateException e) {
				throw new IOException(e.getLocalizedMessage(), e);
			}
		}
		// An attribute without certificates yields an empty array, not null, so an attribute
		// object is still returned.
		return result.toArray(new IX509AttributeCertificate[result.size()]);
	}

	/**
	 * Returns the fixed attribute type OID this decoder handles.
	 */
	public String getOID() {
		return "2.5.4.58";
	}

}
