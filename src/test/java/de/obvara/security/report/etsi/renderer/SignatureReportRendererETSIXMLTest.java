package de.obvara.security.report.etsi.renderer;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.document.common.DocumentTools;
import de.obvara.document.model.IDocument;
import de.obvara.processor.model.IProcessor;
import de.obvara.report.base.IReportRenderer;
import de.obvara.security.document.type.pkcs7.signature.TestIdentity;
import de.obvara.security.document.type.xml.signature.XMLDocumentInternalSignerFactory;
import de.obvara.security.document.validation.IVSDocument;
import de.obvara.security.processor.validation.GenericDocumentValidatorFactory;
import de.obvara.tools.functor.Args;
import de.obvara.tools.license.LicenseException;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The rendering that runs once the validation licence check has passed. The test starts
 * behind the check at the renderer's own renderReport; the check itself is not gone through and
 * stays in force. The report is written before the validation account is charged, and without a
 * licence that charge is refused.
 */
class SignatureReportRendererETSIXMLTest {

	@Test
	void rendersValidationReportOfSignedDocument(@TempDir Path dir) throws Exception {
		TestIdentity.install();
		Path file = dir.resolve("order.xml");
		Files.writeString(file, "<order><item>1</item></order>");
		IDocument<?> document = DocumentTools.load(file.toFile());
		((IProcessor<?>) new XMLDocumentInternalSignerFactory().createInstance(
				Args.createNamed("document", document, "digestSigner", TestIdentity.createSigner()))).getResult();
		// The same open document that was just signed is validated, without reloading it.
		IVSDocument state = (IVSDocument) ((IProcessor<?>) new GenericDocumentValidatorFactory()
				.createInstance(Args.createNamed("document", document))).getResult();

		Path report = dir.resolve("order.xml.valreport.xml");
		SignatureReportRendererETSIXML renderer = new SignatureReportRendererETSIXMLFactory()
				.createInstance(Args.createNamed(IReportRenderer.ARG_MODEL, state, "locator", report.toString()));
		// renderReport writes the report and then fails when the validation account is charged, so
		// the exception comes after the file exists.
		assertThrows(LicenseException.class, () -> renderer.renderReport(state));

		// The report can be read despite the exception, because writing comes before charging.
		String xml = Files.readString(report);
		// Matching the end of "Subject>" accepts the element under any namespace prefix.
		assertTrue(xml.contains("Subject>CN=Document Signer<"), xml);
		// the self-signed signer's certificate has no key usage: its validation fails, and so does the signature's
		assertTrue(Pattern.compile("SignatureValidationStatus>\\s*<[^>]*MainIndication>urn:etsi:019102:mainindication:total-failed<")
				.matcher(xml).find(), xml);
		document.close();
	}
}
