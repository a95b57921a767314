/*
 * Renders a signature validation state as an XML validation report and returns it as a document.
 * renderReport creates a fresh builder context, builds the report object from the document state,
 * and hands it to createDocument. createDocument serializes the report into a locator and then
 * reads that locator back as a document. The locator usually comes from the factory. Only when
 * none is set does a byte-array locator take its place.
 */
package de.obvara.security.report.etsi.renderer;

import de.obvara.document.common.DocumentTools;
import de.obvara.document.model.IDocument;
import de.obvara.security.document.validation.IVSDocument;
import de.obvara.security.processor.validation.ValidationProduct;
import de.obvara.security.report.etsi.ETSIReportTools;
import de.obvara.security.report.etsi.builder.ValidationReportBuilder;
import de.obvara.security.report.etsi.builder.ValidationReportBuilderContext;
import de.obvara.security.report.signature.CommonSignatureReportRenderer;
import de.obvara.tools.expression.EvaluationException;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.Args;
import de.obvara.tools.locator.ByteArrayLocator;
import de.obvara.tools.locator.ILocator;

import jakarta.xml.bind.JAXBException;

import java.io.IOException;

import org.etsi.uri._019102.v1_2.ValidationReportType;

public class SignatureReportRendererETSIXML extends CommonSignatureReportRenderer {

	public SignatureReportRendererETSIXML(IFactory factory) {
		super(factory);
	}

	protected ValidationReportBuilderContext createContext() {
		return new ValidationReportBuilderContext();
	}

	/**
	 * The report has to be written to the locator before DocumentTools reads from it, so the two
	 * calls cannot be swapped. Without a configured locator, the output goes to an in-memory
	 * locator named by the evaluated report name, with the "xml" extension.
	 */
	protected IDocument createDocument(ValidationReportType verificationReport) throws JAXBException, IOException, EvaluationException {
		ILocator locator = getLocator();
		if (locator == null) {
			locator = new ByteArrayLocator(null, getReportNameEvaluated(), "xml");
		}
		ETSIReportTools.serializeReport(verificationReport, locator);
		return DocumentTools.createFromLocator(locator, Args.create());
	}

	@Override
	protected IDocument renderReport(IVSDocument documentState) throws Exception {
		// A new context is built on each call, so no builder state carries over from one rendering
		// to the next.
		ValidationReportBuilderContext context = createContext();
		ValidationReportType verificationReport = new ValidationReportBuilder(context).withDocumentState(documentState).build();
		IDocument reportDocument = createDocument(verificationReport);
		// This runs only after the document has been created, so it is skipped when building or
		// serializing throws.
		ValidationProduct.withdrawValidate();
		return reportDocument;
	}
}
