/*
 * Produces a report for the processor's document and, when appending is enabled and the report
 * came out as a PDF, attaches that report to the source document. basicRun calls createReport and
 * then processAttachment, which picks either page import or embedding from the "style" key of the
 * nested "attachment" arguments. The result is the changed source document when page import ran,
 * and otherwise the report itself. The append flag must be set through setAppend before running;
 * the factory does this.
 */
package com.rentatix.report.pdf;

import com.rentatix.instrument.attachments.AttachmentCreatorFactory;
import com.rentatix.report.base.IDocumentReportCreator;
import com.rentatix.report.common.GenericDocumentReportCreatorFactory;

import de.obvara.document.model.IDocument;
import de.obvara.processor.document.common.CommonDocumentProcessor;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.FunctorTools;
import de.obvara.tools.functor.IArgs;

import java.io.IOException;

/**
 * @see PDFDocumentReportCreatorFactory
 * 
 */
public class PDFDocumentReportCreator extends CommonDocumentProcessor implements
		IDocumentReportCreator {

	public static final String ARG_APPEND = "append";

	public static final String ARG_ATTACHMENT = "attachment";

	private boolean append;

	protected PDFDocumentReportCreator(IFactory factory, IDocument document) {
		super(factory, document);
	}

	@Override
	protected void basicRun() throws Exception {
		IDocument document = createReport(getDocument());
		if (isAppend() && "com.rentatix.document.pdf.PDFDocumentType".equals(document.getType().getId())){
			// The attachment settings are read from the nested "attachment" arguments, and an
			// empty set is used when that key is absent.
			IDocument newDocument = processAttachment(document, getDocument(), ArgTools.getArgs(getArgs(), ARG_ATTACHMENT, Args.create()));
			// Page import returns the source document, so this branch runs and the result becomes
			// the source. Embedding returns the report itself, and a null return means nothing was
			// attached; both of those fall to the else branch and keep the report as the result.
			if (newDocument != null && !newDocument.equals(document)){
				try{
					newDocument.acquire();
					setResult(newDocument);
				}finally{
					// The report is released in finally, so it is freed even when acquire or
					// setResult throws.
					document.release(document);
				}
			} else {
				setResult(document);
			}
		} else {
			setResult(document);
		}
		ok();
	}

	protected IDocument createReport(IDocument document) throws Exception {
		// The arguments are copied so that the "document" entry added next does not change the
		// processor's own arguments.
		IArgs args = getArgs().copy();
		args.put("document", document);
		return (IDocument) FunctorTools.perform(
				GenericDocumentReportCreatorFactory.ID, args);
	}

	public boolean isAppend() {
		return append;
	}

	/**
	 * @param documentToAppend
	 *            the created report document
	 * @param document
	 *            the document the report was created for
	 * @param args
	 *            the attachment arguments
	 * @throws FunctorException
	 * @throws IOException
	 */
	protected IDocument processAttachment(IDocument documentToAppend, IDocument document,
			IArgs args) throws FunctorException, IOException {
		// A missing style means "page", and the match ignores case. Any other value returns null,
		// which leaves the report as the result.
		String style = ArgTools.getString(args, "style", "page");
		if ("page".equalsIgnoreCase(style)) {
			return processAttachmentAddPage(documentToAppend, args, document);
		} else if ("attachment".equalsIgnoreCase(style)) {
			return processAttachmentEmbedDoc(documentToAppend, args, document);
		} else {
			return null;
		}

	}

	protected IDocument processAttachmentAddPage(IDocument documentToAppend, IArgs args,
			IDocument document) throws FunctorException {
		// Pages can only be imported into a PDF source, so any other source type returns null and
		// no import happens.
		if (!"com.rentatix.document.pdf.PDFDocumentType".equals(document.getType().getId())){
			return null;
		}
		// The defaults (after the last page, all source pages) are set before putAllDeep, so
		// caller arguments can override them. For example, a document page of 1 replaces "last".
		// The two documents are put afterwards, so they cannot be overridden.
		IArgs args2 = Args.create();
		args2.put(ArgTools.prefix("document", "page"), "last");
		args2.put(ArgTools.prefix("document", "beforeAfter"), "after");
		args2.put(ArgTools.prefix("sourceDocument", "pageRange"), "all");
		ArgTools.putAllDeep(args2, args);
		args2.put("document", document);
		args2.put("sourceDocument", documentToAppend);
		FunctorTools.perform("com.rentatix.pdf.processor.pageimporter.PageImporterFactory", args2);
		return document;
	}

	protected IDocument processAttachmentEmbedDoc(IDocument documentToAppend, IArgs args, IDocument document) throws FunctorException {
		ArgTools.putPath(args, "document", documentToAppend);
		// The description is set only when the caller gave none; it then defaults to the source
		// locator's typed name.
		ArgTools.putPathIfAbsent(args,
				"description", document.getLocator().getTypedName());
		ArgTools.putPath(args, "associate",
				"document");
		ArgTools.putPath(args, "relationship",
				"Data");
		ArgTools.putPath(args, "locator", document.getLocator());
		FunctorTools.perform(AttachmentCreatorFactory.ID, args);
		return documentToAppend;
	}

	public void setAppend(boolean append) {
		this.append = append;
	}
}
