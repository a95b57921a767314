/*
 * Adds a RevocationValues property holding every OCSP response and CRL from the context's extended
 * validation data as DER-tagged encapsulated values. OCSP responses are encoded through OCSPTools,
 * while CRLs supply their own encoding. Each sub-container is attached only if it is non-empty,
 * and the whole property is skipped when both are empty. XAdESMarshaller then writes the result
 * under the parent node.
 */
package de.obvara.security.method.xades.properties;

import de.obvara.security.crl.IX509CRL;
import de.obvara.security.method.xades.marshalling.XAdESMarshaller;
import de.obvara.security.method.xml.spec.XAdESBaseline;
import de.obvara.security.method.xml.verification.XMLValidationDataExtender;
import de.obvara.security.ocsp.IOCSPResponse;
import de.obvara.security.ocsp.common.OCSPTools;
import de.obvara.security.validation.IExtendedValidationData;

import java.io.IOException;
import java.security.cert.CRLException;
import java.util.function.Supplier;

import javax.xml.bind.JAXBElement;
import javax.xml.crypto.MarshalException;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.dsig.XMLSignatureFactory;

import org.etsi.uri._01903.v1_3.CRLValuesType;
import org.etsi.uri._01903.v1_3.EncapsulatedPKIDataType;
import org.etsi.uri._01903.v1_3.OCSPValuesType;
import org.etsi.uri._01903.v1_3.RevocationValuesType;
import org.w3c.dom.Node;

public class RevocationValuesEncoder extends UnsignedPropertyProvider {

	@Override
	public boolean isSignatureProperty() {
		return true;
	}

	@Override
	public void marshal(XMLSignatureFactory signatureFactory, XMLCryptoContext context,
			Supplier<Node> parent) throws MarshalException {
		IExtendedValidationData vd = XMLValidationDataExtender.getExtendedValidationData(context);
		RevocationValuesType revocationValues = new RevocationValuesType();

		OCSPValuesType ocspValues = new OCSPValuesType();
		CRLValuesType crlsValues = new CRLValuesType();
		for (IOCSPResponse response : vd.getOCSPResponses()) {
			byte[] coded;
			try {
				// A failure on any response, or later on any CRL, aborts the property; since
				// nothing is written until the end, already encoded values are discarded too.
				coded = OCSPTools.encodeAsn1OcspResponse(response);
			} catch (IOException e) {
				throw new MarshalException(e);
			}

			EncapsulatedPKIDataType data = new EncapsulatedPKIDataType();
			data.setValue(coded);
			data.setEncoding("http://uri.etsi.org/01903/v1.2.2#DER");
			ocspValues.getEncapsulatedOCSPValue().add(data);
		}
		// Attaching only non-empty containers keeps empty OCSPValues or CRLValues elements out of
		// the output; for example, two CRLs and no OCSP responses give a RevocationValues element
		// with only CRLValues.
		if (!ocspValues.getEncapsulatedOCSPValue().isEmpty()) {
			revocationValues.setOCSPValues(ocspValues);
		}

		for (IX509CRL crl : vd.getCRLs()) {
			byte[] coded;
			try {
				coded = crl.getEncoded();
			} catch (CRLException e) {
				throw new MarshalException(e);
			}

			EncapsulatedPKIDataType data = new EncapsulatedPKIDataType();
			data.setValue(coded);
			data.setEncoding("http://uri.etsi.org/01903/v1.2.2#DER");
			crlsValues.getEncapsulatedCRLValue().add(data);
		}
		if (!crlsValues.getEncapsulatedCRLValue().isEmpty()) {
			revocationValues.setCRLValues(crlsValues);
		}
		if (ocspValues.getEncapsulatedOCSPValue().isEmpty()
				&& crlsValues.getEncapsulatedCRLValue().isEmpty()) {
			// skip if we have no revocation data at all
			return;
		}

		JAXBElement<RevocationValuesType> jaxbElement = XAdESBaseline.OF_1_3
				.createRevocationValues(revocationValues);
		// Reached only when at least one OCSP response or CRL was encoded, so parent.get() is
		// never called otherwise.
		XAdESMarshaller.get().marshal(parent.get(), jaxbElement);
	}

}
