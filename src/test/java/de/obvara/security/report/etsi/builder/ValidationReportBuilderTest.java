package de.obvara.security.report.etsi.builder;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import de.obvara.evr.v1_2.ConformityCheckReportType;
import de.obvara.evr.v1_2.ExtendedValidationReportType;
import de.obvara.security.app.validation.IValidationContext;
import de.obvara.security.app.validation.ValidationParameters;
import de.obvara.security.app.validation.common.ValidationContext;
import de.obvara.security.app.validation.commonpki.CommonPKIValidationContextFactory;
import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.document.validation.VSDocument;
import de.obvara.security.method.xml.signature.XMLSignatureContainer;
import de.obvara.security.report.etsi.ETSIReportTools;
import de.obvara.security.report.etsi.StatusMainIndication;
import de.obvara.security.report.etsi.conformity.builder.ExtendedValidationReportBuilder;
import de.obvara.security.tl.TestTrustedLists;
import de.obvara.security.validation.IVSSignatureContainer;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ByteArrayLocator;

import jakarta.xml.bind.JAXBElement;

import java.security.KeyPair;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.util.List;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.jupiter.api.Test;
import org.etsi.uri._019102.v1_2.SignatureValidationReportType;
import org.etsi.uri._019102.v1_2.ValidationObjectType;
import org.etsi.uri._019102.v1_2.ValidationReportType;

/**
 * Builds the ETSI validation report of a validated XML signature, writes it as XML and reads it
 * back.
 */
class ValidationReportBuilderTest {

	@Test
	void buildsReportOfValidatedSignatureAsXml() throws Exception {
		// as the applications do at start
		Security.addProvider(new BouncyCastleProvider());
		KeyPair keys = TestTrustedLists.rsaKeys();
		X509Certificate signer = TestTrustedLists.certificate("CN=Report Signer", keys, false);
		byte[] signed = TestTrustedLists.sign("<doc xmlns=\"urn:test\">content</doc>", keys, signer);

		IArgs args = Args.create();
		// With OCSP and CRL checks off, no revocation source is queried and validation rests only
		// on the trusted certificates.
		args.put(CommonPKIValidationContextFactory.ARG_CHECK_OCSP, false);
		args.put(CommonPKIValidationContextFactory.ARG_CHECK_CRL, false);
		IValidationContext context = CommonPKIValidationContextFactory.get().createValidationContext(args);
		ValidationParameters parameters = new ValidationParameters();
		// The signer's own certificate is the only trust anchor given, so the chain has to end at
		// it.
		parameters.setTrustedCerts(List.of(CertificateTools.wrapJavaCert(signer)));
		IVSSignatureContainer containerState;
		try {
			containerState = context.getSignatureContainerValidator().validate(
					XMLSignatureContainer.createXMLSignatureContainer(new ByteArrayLocator(signed, "doc.xml")), null,
					parameters);
		} finally {
			// Clears the current validation context even when validation throws, so a later test
			// on this thread does not inherit it.
			ValidationContext.setCurrent(null);
		}
		// A document state with a null target: the report is built from the container state alone.
		VSDocument documentState = new VSDocument(null);
		documentState.addContainerState(containerState);

		ValidationReportType report = new ValidationReportBuilder(new ValidationReportBuilderContext())
				.withDocumentState(documentState).build();
		// Starts with no bytes; serializeReport fills the locator, and parseReport reads those
		// bytes back.
		ByteArrayLocator xml = new ByteArrayLocator(null, "report", "xml");
		ETSIReportTools.serializeReport(report, xml);

		ValidationReportType read = ETSIReportTools.parseReport(xml);
		assertEquals(1, read.getSignatureValidationReport().size());
		SignatureValidationReportType signatureReport = read.getSignatureValidationReport().get(0);
		// The supplier renders the whole report only when the assertion fails.
		assertEquals(StatusMainIndication.TOTAL_PASSED.getUri(),
				signatureReport.getSignatureValidationStatus().getMainIndication(), () -> new String(xml.getBytes()));
		ValidationObjectType signerObject = (ValidationObjectType) signatureReport.getSignerInformation()
				.getSignerCertificate().getVOReference().get(0);
		// The signer certificate is embedded as a base64 validation object that holds the same
		// bytes as its encoded form.
		assertArrayEquals(signer.getEncoded(), signerObject.getValidationObject().getBase64());

		// the extended report adds a conformity check per signature and overall; a later overall
		// result can only make it worse
		ExtendedValidationReportBuilder extended = new ExtendedValidationReportBuilder(
				new ValidationReportBuilderContext()).withValidationReport(report).withPolicyId("urn:test:policy");
		// Signature 0 is marked failed. passed() then indeterminate() set the overall result, and
		// the overall status ends as INDETERMINATE, not FAILED: the per-signature result does not
		// decide the overall one.
		extended.failed(0, "urn:test:signature");
		extended.passed();
		extended.indeterminate("urn:test:overall");
		ByteArrayLocator extendedXml = new ByteArrayLocator(null, "extended", "xml");
		ETSIReportTools.serializeReport(extended.build(), extendedXml);
		ExtendedValidationReportType readExtended = ETSIReportTools.parseExtendedReport(extendedXml);
		assertEquals(StatusMainIndication.INDETERMINATE.getUri(),
				readExtended.getConformityCheckReport().getValidationStatus().getMainIndication());
		// The conformity check of a signature is its report's first "any" element, wrapped in a
		// JAXBElement.
		ConformityCheckReportType signatureCheck = (ConformityCheckReportType) ((JAXBElement<?>) readExtended
				.getSignatureValidationReport().get(0).getAny().get(0)).getValue();
		assertEquals("urn:test:policy", signatureCheck.getRuleIdentifier());
		assertEquals(StatusMainIndication.FAILED.getUri(), signatureCheck.getValidationStatus().getMainIndication());
	}
}
