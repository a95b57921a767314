/*
 * Decodes the version-2 signer-attributes CMS attribute into attribute certificates and claimed
 * X.509 attributes, combined into SignerAttributesV2Attribute. It follows the same path as the
 * version-1 decoder, but both parts are optional here. Each helper first checks whether its part
 * is present and returns a zero-length array when it is absent.
 */
package de.obvara.security.method.cms.attribute.decoder;

import de.obvara.asn1.cms.attr.AttributeSignerAttributesV2;
import de.obvara.asn1.cms.attr.CertifiedAttributesV2;
import de.obvara.asn1.cms.attr.ClaimedAttributes;
import de.obvara.asn1.cms.attr.SignerAttributeV2;
import de.obvara.asn1.common.Attribute;
import de.obvara.asn1.x509.attr.AttributeCertificate;
import de.obvara.security.certificate.IX509Attribute;
import de.obvara.security.certificate.IX509AttributeCertificate;
import de.obvara.security.certificate.attribute.X509AttributeFactory;
import de.obvara.security.certificate.attribute.X509V1AttributeCertificate;
import de.obvara.security.signature.attribute.IAttributeDecoder;
import de.obvara.security.signature.attribute.ISignerAttributesV2Attribute;
import de.obvara.security.signature.attribute.impl.SignerAttributesV2Attribute;

import java.io.IOException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.List;

public class SignerAttributesV2Decoder implements IAttributeDecoder {

	@SuppressWarnings("all")
	public ISignerAttributesV2Attribute decodeAttribute(Object srcAttribute)
			throws IOException {
		Attribute cmsAttribute = (Attribute) srcAttribute;
		AttributeSignerAttributesV2 attrSignerAttributes = AttributeSignerAttributesV2.FACTORY
				.create(cmsAttribute);
		// Null is returned when the factory yields nothing or no signer value is present. A signer
		// value with neither part still produces an attribute, holding two empty arrays.
		if (attrSignerAttributes == null
				|| attrSignerAttributes.getSignerAttribute() == null) {
			return null;
		}
		SignerAttributeV2 signerAttribute = attrSignerAttributes
				.getSignerAttribute();
		IX509AttributeCertificate[] attributeCertificates = getAttributeCertificates(signerAttribute);
		IX509Attribute[] claimedAttributes = getClaimedAttributes(signerAttribute);
		return new SignerAttributesV2Attribute(attributeCertificates,
				claimedAttributes);
	}

	@SuppressWarnings("all")
	private IX509AttributeCertificate[] getAttributeCertificates(
			SignerAttributeV2 signerAttribute) throws IOException {
		List result = new ArrayList();
		// Without certified attributes, the loop is skipped and an empty array is returned instead
		// of null.
		if (signerAttribute.hasCertifiedAttributes()) {
			CertifiedAttributesV2 certifiedAttributes = signerAttribute
					.getCertifiedAttributes();
			for (AttributeCertificate attributeCertificate : certifiedAttributes
					.getAttributeCertificates()) {
				try {
					result.add(new X509V1AttributeCertificate(attributeCertificate));
				} catch (CertificateException e) {
					// The first certificate that cannot be built fails the whole attribute with an
					// IOException.
					throw new IOException(e.getLocalizedMessage(), e);
				}
			}
		}
		return (IX509AttributeCertificate[]) result
				.toArray(new IX509AttributeCertificate[result.size()]);
	}

	@SuppressWarnings("all")
	private IX509Attribute[] getClaimedAttributes(
			SignerAttributeV2 signerAttribute) throws IOException {
		List result = new ArrayList();
		// Claimed attributes form a single flat group here, unlike the list of groups in the
		// version-1 structure, so there is only one loop.
		if (signerAttribute.hasClaimedAttributes()) {
			ClaimedAttributes claimedAttributes = signerAttribute
					.getClaimedAttributes();
			for (Attribute attribute : claimedAttributes.getAll()) {
				IX509Attribute x509Attribute = X509AttributeFactory.get()
						.create(attribute);
				result.add(x509Attribute);
			}
		}
		return (IX509Attribute[]) result.toArray(new IX509Attribute[result
				.size()]);
	}

	public String getOID() {
		return "0.4.0.19122.1.1";
	}

}
