/*
 * Decodes a signer-attributes CMS attribute into its certified attribute certificates and its
 * claimed X.509 attributes. decodeAttribute parses the raw Attribute. getAttributeCertificates and
 * getClaimedAttributes each convert one side of the SignerAttribute, and the two arrays are
 * combined into SignerAttributesAttribute.
 */
package de.obvara.security.method.cms.attribute.decoder;

import de.obvara.asn1.cms.attr.AttributeSignerAttributes;
import de.obvara.asn1.cms.attr.SignerAttribute;
import de.obvara.asn1.common.Attribute;
import de.obvara.asn1.x509.attr.AttributeCertificate;
import de.obvara.asn1.x509.attr.Attributes;
import de.obvara.security.certificate.IX509Attribute;
import de.obvara.security.certificate.IX509AttributeCertificate;
import de.obvara.security.certificate.attribute.X509AttributeFactory;
import de.obvara.security.certificate.attribute.X509V1AttributeCertificate;
import de.obvara.security.signature.attribute.IAttributeDecoder;
import de.obvara.security.signature.attribute.ISignerAttributesAttribute;
import de.obvara.security.signature.attribute.impl.SignerAttributesAttribute;

import java.io.IOException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.List;

public class SignerAttributesDecoder implements IAttributeDecoder {

	@SuppressWarnings("all")
	public ISignerAttributesAttribute decodeAttribute(Object srcAttribute) throws IOException {
		Attribute cmsAttribute = (Attribute) srcAttribute;
		AttributeSignerAttributes attrSignerAttributes = AttributeSignerAttributes.FACTORY
				.create(cmsAttribute);
		// Null is returned when the factory yields nothing or the attribute has no signer value.
		if (attrSignerAttributes == null || attrSignerAttributes.getSignerAttribute() == null) {
			return null;
		}
		SignerAttribute signerAttribute = attrSignerAttributes.getSignerAttribute();
		IX509AttributeCertificate[] attributeCertificates = getAttributeCertificates(signerAttribute);
		IX509Attribute[] claimedAttributes = getClaimedAttributes(signerAttribute);
		return new SignerAttributesAttribute(attributeCertificates, claimedAttributes);
	}

	@SuppressWarnings("all")
	private IX509AttributeCertificate[] getAttributeCertificates(SignerAttribute signerAttribute) throws IOException {
		List result = new ArrayList();
		for (AttributeCertificate attributeCertificate : signerAttribute.getCertifiedAttributes()) {
			try {
				// Each certificate is wrapped as a version-1 attribute certificate. A
				// CertificateException becomes an IOException and aborts the decode, so no partial
				// list is returned.
				result.add(new X509V1AttributeCertificate(attributeCertificate));
			} catch (CertificateException e) {
				throw new IOException(e.getLocalizedMessage(), e);
			}
		}
		return (IX509AttributeCertificate[]) result.toArray(new IX509AttributeCertificate[result.size()]);
	}

	@SuppressWarnings("all")
	private IX509Attribute[] getClaimedAttributes(SignerAttribute signerAttribute) throws IOException {
		List result = new ArrayList();
		// Claimed attributes come as a list of groups, and all groups are flattened into one array
		// in order; for example, groups of 2 and 3 attributes give 5 entries.
		for (Attributes attributes : signerAttribute.getClaimedAttributes()) {
			for (Attribute attribute : attributes.getAll()) {
				IX509Attribute x509Attribute = X509AttributeFactory.get().create(attribute);
				// The factory's result is added exactly as returned, with no filtering.
				result.add(x509Attribute);
			}
		}
		return (IX509Attribute[]) result.toArray(new IX509Attribute[result.size()]);
	}

	public String getOID() {
		return "1.2.840.113549.1.9.16.2.18";
	}

}
