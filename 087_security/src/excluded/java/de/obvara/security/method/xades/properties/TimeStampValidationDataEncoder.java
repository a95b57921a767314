/*
 * Builds the unsigned TimeStampValidationData property from the extended validation data kept in
 * the crypto context. Certificates, OCSP responses and CRLs are encoded in that order and
 * collected into JAXB value containers, and each container is attached to one ValidationDataType
 * only once it holds an entry. The result is wrapped by the 1.4 object factory and marshalled
 * under the supplied parent. The signature factory passed to marshal is not used.
 */
package de.obvara.security.method.xades.properties;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.crl.IX509CRL;
import de.obvara.security.method.xades.marshalling.XAdESMarshaller;
import de.obvara.security.method.xml.spec.XAdESBaseline;
import de.obvara.security.method.xml.verification.XMLValidationDataExtender;
import de.obvara.security.ocsp.IOCSPResponse;
import de.obvara.security.ocsp.common.OCSPTools;
import de.obvara.security.validation.IExtendedValidationData;

import java.io.IOException;
import java.security.cert.CRLException;
import java.security.cert.CertificateEncodingException;
import java.util.function.Supplier;

import javax.xml.bind.JAXBElement;
import javax.xml.crypto.MarshalException;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.dsig.XMLSignatureFactory;

import org.etsi.uri._01903.v1_3.CRLValuesType;
import org.etsi.uri._01903.v1_3.CertificateValuesType;
import org.etsi.uri._01903.v1_3.EncapsulatedPKIDataType;
import org.etsi.uri._01903.v1_3.OCSPValuesType;
import org.etsi.uri._01903.v1_3.RevocationValuesType;
import org.etsi.uri._01903.v1_4.ValidationDataType;
import org.w3c.dom.Node;

public class TimeStampValidationDataEncoder extends UnsignedPropertyProvider {

	@Override
	public boolean isSignatureProperty() {
		return true;
	}

	@Override
	public void marshal(XMLSignatureFactory factory, XMLCryptoContext xmlCryptoContext,
			Supplier<Node> parentSupplier) throws MarshalException {
		// The result is used without a null check, so the context must already carry it.
		// getCertificates, getOCSPResponses and getCRLs are each iterated directly and must not
		// return null.
		IExtendedValidationData extendedValidationData = XMLValidationDataExtender
				.getExtendedValidationData(xmlCryptoContext);

		ValidationDataType validationData = new ValidationDataType();
		// certificates
		CertificateValuesType certificateValuesType = new CertificateValuesType();
		// Certificates, OCSP responses and CRLs are all wrapped as DER-encoded
		// EncapsulatedPKIData. An encoding failure on any single item aborts the whole property.
		IX509PublicKeyCertificate[] x509PublicKeyCertificates = extendedValidationData.getCertificates();
		for (IX509Certificate certificate : x509PublicKeyCertificates) {
			byte[] encodedCertificate;
			try {
				encodedCertificate = certificate.getEncoded();
			} catch (CertificateEncodingException e) {
				throw new MarshalException(e);
			}
			EncapsulatedPKIDataType encapsulatedPKIDataType = new EncapsulatedPKIDataType();
			encapsulatedPKIDataType.setValue(encodedCertificate);
			encapsulatedPKIDataType.setEncoding("http://uri.etsi.org/01903/v1.2.2#DER");
			certificateValuesType.getEncapsulatedX509CertificateOrOtherCertificate().add(encapsulatedPKIDataType);
		}
		// A section is attached only when it received at least one entry, so empty containers
		// never appear in the output.
		if (!certificateValuesType.getEncapsulatedX509CertificateOrOtherCertificate().isEmpty()) {
			validationData.setCertificateValues(certificateValuesType);
		}
		// Created before both revocation loops so either can fill it; it stays unattached while
		// both lists are empty.
		RevocationValuesType revocationValuesType = new RevocationValuesType();

		OCSPValuesType ocspValuesType = new OCSPValuesType();

		for (IOCSPResponse oCSPResponse : extendedValidationData.getOCSPResponses()) {
			byte[] encodedOCSPResponse;
			try {
				// OCSP responses get their ASN.1 bytes from OCSPTools, not from a getEncoded
				// method on the response.
				encodedOCSPResponse = OCSPTools.encodeAsn1OcspResponse(oCSPResponse);
			} catch (IOException e) {
				throw new MarshalException(e);
			}
			EncapsulatedPKIDataType encapsulatedPKIDataType = new EncapsulatedPKIDataType();
			encapsulatedPKIDataType.setValue(encodedOCSPResponse);
			encapsulatedPKIDataType.setEncoding("http://uri.etsi.org/01903/v1.2.2#DER");
			ocspValuesType.getEncapsulatedOCSPValue().add(encapsulatedPKIDataType);
		}
		if (!ocspValuesType.getEncapsulatedOCSPValue().isEmpty()) {
			revocationValuesType.setOCSPValues(ocspValuesType);
			// The OCSP and CRL branches both set the same RevocationValues object, so when both
			// kinds are present the one container holds both.
			validationData.setRevocationValues(revocationValuesType);
		}

		CRLValuesType crlValuesType = new CRLValuesType();
		for (IX509CRL x509CRL : extendedValidationData.getCRLs()) {
			byte[] encodedCRL;
			try {
				encodedCRL = x509CRL.getEncoded();
			} catch (CRLException e) {
				throw new MarshalException(e);
			}
			EncapsulatedPKIDataType encapsulatedPKIDataType = new EncapsulatedPKIDataType();
			encapsulatedPKIDataType.setValue(encodedCRL);
			encapsulatedPKIDataType.setEncoding("http://uri.etsi.org/01903/v1.2.2#DER");
			crlValuesType.getEncapsulatedCRLValue().add(encapsulatedPKIDataType);
		}
		// For example, two certificates, no OCSP responses and one CRL give CertificateValues with
		// two entries and a RevocationValues holding only CRLValues.
		if (!crlValuesType.getEncapsulatedCRLValue().isEmpty()) {
			revocationValuesType.setCRLValues(crlValuesType);
			validationData.setRevocationValues(revocationValuesType);
		}
		// TimeStampValidationData is emitted only when there is at least one certificate or
		// revocation value. Otherwise nothing is added.
		if ((validationData.getCertificateValues() != null) || (validationData.getRevocationValues() != null)) {
			// ValidationDataType comes from the v1.4 namespace while the value containers are v1.3
			// types, so the wrapper element is created through XAdESBaseline.OF_1_4.
			JAXBElement<ValidationDataType> jaxbValidationData = XAdESBaseline.OF_1_4
					.createTimeStampValidationData(validationData);
			// The parent supplier is asked only when there is something to write. No crypto
			// context is passed to this marshal call, unlike the JAXB marshal call in the
			// timestamp provider.
			XAdESMarshaller.get().marshal(parentSupplier.get(), jaxbValidationData);
		}
	}

}
