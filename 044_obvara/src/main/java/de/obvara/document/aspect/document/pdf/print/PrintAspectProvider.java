/*
 * Makes a printable copy of a PDF document. It loads the document, sets a JavaScript open action
 * that starts printing, and saves the result to a transient locator. It then returns a printer
 * aspect with format "pdf" pointing at that copy. On any failure the transient copy is deleted and
 * an ObjectCreationException is raised. The loaded document is closed whether or not the work
 * succeeded.
 */
package de.obvara.document.aspect.document.pdf.print;

import de.obvara.document.aspect.IAspect;
import de.obvara.document.aspect.document.pdf.common.PDFAspectProvider;
import de.obvara.document.model.IDocument;
import de.obvara.documents.aspect.type.printer.PrinterAspect;
import de.obvara.documents.aspect.type.printer.PrinterAspectType;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.security.document.type.pdf.common.PDFSecurityEnvironment;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.reflect.ObjectCreationException;

import java.io.IOException;

import org.springframework.beans.factory.annotation.Autowired;

public class PrintAspectProvider extends PDFAspectProvider {

	public final static String PDF = "pdf";

	protected PrintAspectProvider(
			@Autowired PrinterAspectType type) {
		super(type);

	}

	@Override
	public IAspect getAspect(IDocument document, IArgs args)
			throws ObjectCreationException {

		PrinterAspect aspect = new PrinterAspect(getType(), document);
		PDDocument pdDocument = null;
		ILocator tempLocator = null;
		try {
			pdDocument = PDDocument.createFromLocator(document.getLocator());
			tempLocator = PDFSecurityEnvironment.get().getTransientLocatorFactory()
					.createLocator(document.getLocator());
			// The injector keeps its default settings: print dialog shown, not silent, shrink to
			// fit, and the document closed after printing.
			PDFPrintScriptInjector injector = new PDFPrintScriptInjector(
					pdDocument);
			injector.run();
			pdDocument.save(tempLocator);

			aspect.setFormat(PDF);
			aspect.setLocator(tempLocator);
			return aspect;
		} catch (Exception e) {
			// The locator stays null when loading or locator creation fails, so only a copy that
			// was created gets deleted.
			if (tempLocator != null) {
				try {
					tempLocator.delete();
				} catch (IOException e1) {
					// ignore
				}
			}
			throw new ObjectCreationException("error printing document", e);
		} finally {
			if (pdDocument != null) {
				try {
					pdDocument.close();
				} catch (IOException e) {
					// ignore
				}
			}
		}
	}

}
