package de.obvara.security.report.signature;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import de.obvara.document.common.DocumentTools;
import de.obvara.document.model.IDocument;
import de.obvara.processor.model.IProcessor;
import de.obvara.report.base.IReportRenderer;
import de.obvara.security.document.type.pkcs7.signature.TestIdentity;
import de.obvara.security.document.type.xml.signature.XMLDocumentInternalSignerFactory;
import de.obvara.security.document.validation.IVSDocument;
import de.obvara.security.processor.validation.GenericDocumentValidatorFactory;
import de.obvara.security.report.etsi.renderer.SignatureReportRendererETSIXMLFactory;
import de.obvara.tools.functor.Args;
import de.obvara.tools.license.LicenseException;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The validation report of a signed document rendered by the signature report renderer.
 * Rendering a signature report needs the validation licence; without one the renderer ends with
 * the licence failure and writes no report.
 */
class SignatureReportRendererTest {

	@BeforeAll
	static void install() {
		TestIdentity.install();
	}

	@Test
	void reportOfValidatedDocumentNeedsValidationLicence(@TempDir Path dir) throws Exception {
		Path file = dir.resolve("order.xml");
		Files.writeString(file, "<order><item>1</item></order>");
		IDocument<?> document = DocumentTools.load(file.toFile());
		((IProcessor<?>) new XMLDocumentInternalSignerFactory().createInstance(
				Args.createNamed("document", document, "digestSigner", TestIdentity.createSigner()))).getResult();
		IVSDocument state = (IVSDocument) ((IProcessor<?>) new GenericDocumentValidatorFactory()
				.createInstance(Args.createNamed("document", document))).getResult();

		Path report = dir.resolve("order.xml.valreport.xml");
		// Only the model and the target locator are given. The licence check is part of the full
		// run that getResult starts.
		IReportRenderer renderer = (IReportRenderer) new SignatureReportRendererETSIXMLFactory().createInstance(
				Args.createNamed(IReportRenderer.ARG_MODEL, state, "locator", report.toString()));
		// getResult goes through the licence check. The LicenseException arrives as the cause of
		// the thrown exception.
		Exception failure = assertThrows(Exception.class, renderer::getResult);
		assertInstanceOf(LicenseException.class, failure.getCause());
		// The check fails before rendering, so no file is left at the target.
		assertFalse(Files.exists(report));
		document.close();
	}
}
