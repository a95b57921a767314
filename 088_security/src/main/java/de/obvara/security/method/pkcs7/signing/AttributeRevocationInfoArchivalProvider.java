/*
 * Builds a signed RevocationInfoArchival attribute from the collected validation data. The base
 * class gathers that data, and createAttribute copies each CRL in encoded form and each OCSP
 * response in ASN.1 form into one archival record. Errors while encoding either list are rethrown
 * as IOException with a message from the bundle.
 */
package de.obvara.security.method.pkcs7.signing;

import de.obvara.asn1.cms.attr.AttributeRevocationInfoArchival;
import de.obvara.asn1.cms.attr.RevocationInfoArchival;
import de.obvara.asn1.common.Attribute;
import de.obvara.asn1.model.ASN1Tools;
import de.obvara.security.crl.IX509CRL;
import de.obvara.security.ocsp.IOCSPResponse;
import de.obvara.security.ocsp.common.OCSPTools;
import de.obvara.security.validation.IExtendedValidationData;
import de.obvara.tools.message.IMessageBundle;

import java.io.IOException;
import java.security.cert.CRLException;

/**
 * This attribute provider adds an
 * {@link AttributeRevocationInfoArchival Attribute-RevocationInfoArchival}
 * record to the signed attributes of the CMS.
 * <p>
 * It includes the CRLs and OCSP responses of the collected validation data.
 * The attribute is {@link #isToBeSigned() signed}.
 */
public class AttributeRevocationInfoArchivalProvider extends
		CommonRevocationInfoAttributeProvider {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	public AttributeRevocationInfoArchivalProvider() {
		super();
	}

	@Override
	protected Attribute createAttribute(IExtendedValidationData evd)
			throws IOException {
		AttributeRevocationInfoArchival attribute = AttributeRevocationInfoArchival.FACTORY
				.createNew();
		RevocationInfoArchival revocationInfoArchival = RevocationInfoArchival.FACTORY
				.createNew();
		try {
			// The CRL collection is copied to an array before iteration. Each CRL is added as its
			// re-parsed encoded bytes.
			IX509CRL[] crls = evd.getCRLs().toArray(IX509CRL[]::new);
			for (IX509CRL crl : crls) {
				revocationInfoArchival.addCRL(ASN1Tools
						.create(crl.getEncoded()));
			}
		} catch (CRLException e) {
			String message = Msg
					.getString("AttributeOCSPProvider.ErrorParsingOCSPResponse"); //$NON-NLS-1$
			throw new IOException(message, e);
		}
		try {
			// Each OCSP response is converted to its ASN.1 form. A conversion IOException is
			// wrapped with a localized message and the original as cause.
			IOCSPResponse[] ocsps = evd.getOCSPResponses().toArray(IOCSPResponse[]::new);
			for (IOCSPResponse ocsp : ocsps) {
				revocationInfoArchival.addOCSP(OCSPTools
						.asAsn1OcspResponse(ocsp));
			}
		} catch (IOException e) {
			String message = Msg
					.getString("AttributeOCSPProvider.ErrorParsingOCSPResponse"); //$NON-NLS-1$
			throw new IOException(message, e);
		}
		attribute.setRevocationInfoArchival(revocationInfoArchival);
		return attribute;
	}

	@Override
	public boolean isToBeSigned() {
		return true;
	}

}
