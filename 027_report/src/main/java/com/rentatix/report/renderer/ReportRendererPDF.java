package com.rentatix.report.renderer;

import com.rentatix.pdf.exchange.xhtml.EnumParserMode;
import com.rentatix.pdf.exchange.xhtml.XHTMLImporterFactory;

import de.obvara.document.common.DocumentTools;
import de.obvara.document.model.IDocument;
import de.obvara.pdf.app.colorspace.ColorSpaceImporter;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.xmp.PDFixGenerateXMP;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorExecutionException;
import de.obvara.tools.functor.FunctorTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ByteArrayLocator;
import de.obvara.tools.locator.ILocator;

/**
 * A Report Renderer that creates PDF documents.
 * 
 */
public class ReportRendererPDF extends HTMLBasedReportRenderer {
	/**
	 * the argument name
	 */
	public static final String ARG_PDFACOMPLIANT = "pdfaCompliant";

	private boolean pdfaCompliant;

	public ReportRendererPDF(IFactory factory) {
		super(factory);
	}

	/**
	 * @return the pdfaCompliant
	 */
	public boolean isPdfaCompliant() {
		return pdfaCompliant;
	}

	/**
	 * Imports the rendered template as HTML. Fonts are embedded only in PDF/A mode, and the
	 * lenient parser mode is always used.
	 */
	protected IDocument renderPDF(ILocator templateLocator) throws Exception {
		IArgs args = Args.create();
		// The import renders into a new document of its own: one the importer created itself
		// would be opened in a viewer of the importer, while the report goes to the caller.
		args.put("document", DocumentTools.createNew("com.rentatix.document.pdf.PDFDocumentType", //$NON-NLS-1$
				Args.createNamed("pageCount", 0))); //$NON-NLS-1$
		args.put("importLocator", templateLocator);
		args.put("embedFonts", isPdfaCompliant());
		args.put("parserMode", EnumParserMode.LENIENT);

		IDocument document = (IDocument) FunctorTools.perform(
				XHTMLImporterFactory.ID, args);
		// A null import result is turned into an exception, so callers never receive a null
		// document.
		if (document == null) {
			throw new FunctorExecutionException(new IllegalStateException(
					"HTML import for report failed"));
		}
		return document;
	}

	@Override
	protected IDocument renderTarget(ILocator templateLocator) throws Exception {
		IDocument document = renderPDF(templateLocator);

		// generate PDF/A metadata and do color space conversion
		if (isPdfaCompliant()) {
			PDFixGenerateXMP op = new PDFixGenerateXMP(this,
					(PDDocument) document.getImpl());
			op.setAttribute("pdfaxmp", "do");
			op.perform();
			ColorSpaceImporter csi = new ColorSpaceImporter(
					(PDDocument) document.getImpl());
			csi.process();
		}

		// save the document to an in-memory locator, then mark it dirty
		ILocator targetLocator = new ByteArrayLocator(null, templateLocator
				.getLocalName(), "pdf");
		IArgs saverArgs = Args.create();
		saverArgs.put("document", document);
		saverArgs.put("locator", targetLocator);
		FunctorTools
				.perform(
						"com.rentatix.application.document.processor.DocumentSaverFactory", //$NON-NLS-1$
						saverArgs);
		targetLocator.setReadOnly();
		((PDDocument) document.getImpl()).cosGetDoc().stGetDoc().setDirty(true);
		return document;
	}

	/**
	 * @param pdfaCompliant
	 *            the pdfaCompliant to set
	 */
	public void setPdfaCompliant(boolean pdfaCompliant) {
		this.pdfaCompliant = pdfaCompliant;
	}

}
