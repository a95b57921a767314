/*
 * Adds a CertificateValues property that embeds each certificate from the context's extended
 * validation data, tagged as DER, unless the signature entry already lists it. The values are
 * collected into a JAXB object, and XAdESMarshaller writes it under the parent node only if at
 * least one certificate remains.
 */
package de.obvara.security.method.xades.properties;

import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.method.xades.marshalling.XAdESMarshaller;
import de.obvara.security.method.xml.spec.XAdESBaseline;
import de.obvara.security.method.xml.verification.XMLValidationDataExtender;
import de.obvara.security.validation.IExtendedValidationData;

import java.security.cert.CertificateEncodingException;
import java.util.List;
import java.util.function.Supplier;

import javax.xml.bind.JAXBElement;
import javax.xml.crypto.MarshalException;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.dsig.XMLSignatureFactory;

import org.etsi.uri._01903.v1_3.CertificateValuesType;
import org.etsi.uri._01903.v1_3.EncapsulatedPKIDataType;
import org.w3c.dom.Node;

//  <xades132:CertificateValues>
//      <xades132:EncapsulatedX509Certificate>
//
// for rfc 5280 std certs ("DER" encoding)
public class CertificateValuesEncoder extends UnsignedPropertyProvider {

	@Override
	public boolean isSignatureProperty() {
		return true;
	}

	@Override
	public void marshal(XMLSignatureFactory signatureFactory, XMLCryptoContext context,
			Supplier<Node> parent) throws MarshalException {
		IExtendedValidationData vd = XMLValidationDataExtender.getExtendedValidationData(context);
		// Matching uses List.contains, so a certificate is skipped only when equals finds it among
		// the signature entry's certificates.
		List<?> alreadyKnown = XMLValidationDataExtender.getSignatureEntry(context)
				.getCertificates();
		CertificateValuesType value = new CertificateValuesType();
		for (IX509PublicKeyCertificate cert : vd.getCertificates()) {
			if (alreadyKnown.contains(cert)) {
				continue;
			}
			byte[] coded;
			try {
				// An encoding failure aborts the whole property; since marshalling happens only at
				// the end, no partial CertificateValues is written.
				coded = cert.getEncoded();
			} catch (CertificateEncodingException e) {
				throw new MarshalException(e);
			}
			EncapsulatedPKIDataType data = new EncapsulatedPKIDataType();
			data.setValue(coded);
			data.setEncoding("http://uri.etsi.org/01903/v1.2.2#DER");
			value.getEncapsulatedX509CertificateOrOtherCertificate().add(data);
		}
		if (value.getEncapsulatedX509CertificateOrOtherCertificate().isEmpty()) {
			// skip if we have nothing to say
			return;
		}
		JAXBElement<CertificateValuesType> jaxbElement = XAdESBaseline.OF_1_3
				.createCertificateValues(value);
		// The parent supplier is invoked only here, so a call that finds nothing to add never
		// calls parent.get().
		XAdESMarshaller.get().marshal(parent.get(), jaxbElement);
	}

}
