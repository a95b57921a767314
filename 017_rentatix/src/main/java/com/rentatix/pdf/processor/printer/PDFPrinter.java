package com.rentatix.pdf.processor.printer;

import de.obvara.document.model.IDocument;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.processor.document.common.CommonDocumentProcessor;
import de.obvara.processor.document.model.IPrinter;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.FunctorCancelledException;
import de.obvara.tools.locator.FileLocator;

import java.awt.print.PrinterJob;
import java.io.File;
import java.io.IOException;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.JobName;
import javax.print.attribute.standard.PageRanges;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.printing.PDFPageable;

/**
 * Prints a PDF document on a javax.print service: the printer named by the argument
 * "printerName", else the default printer. The arguments "firstPage" and "lastPage" (0-based)
 * bound the pages, "jobName" names the job (by default the document's name); unless "silent" is
 * true the print dialog is shown first.
 */
public class PDFPrinter extends CommonDocumentProcessor implements IPrinter {

	private PrintService awtPrintService;

	public PDFPrinter(IFactory factory, IDocument document) {
		super(factory, document);
	}

	@Override
	protected void basicRun() throws Exception {
		// the pages are rendered from a saved copy, the document itself stays as it is
		File file = File.createTempFile("print", ".pdf");
		try {
			((PDDocument) getDocument().getImpl()).copyDeep().save(new FileLocator(file));
			// The saved copy is read back with PDFBox, which renders the pages for printing.
			try (org.apache.pdfbox.pdmodel.PDDocument pdf = Loader.loadPDF(file)) {
				PrintRequestAttributeSet attributes = new HashPrintRequestAttributeSet();
				int pageCount = pdf.getNumberOfPages();
				// The page arguments are clamped to 0 and pageCount - 1. PageRanges counts from 1,
				// so pages 0 to 4 become 1-5. With an empty document, or firstPage after lastPage,
				// the PageRanges constructor throws IllegalArgumentException.
				int firstPage = Math.max(0, ArgTools.getInt(getArgs(), ARG_FIRST_PAGE, 0));
				int lastPage = Math.min(pageCount - 1, ArgTools.getInt(getArgs(), ARG_LAST_PAGE, pageCount - 1));
				attributes.add(new PageRanges(firstPage + 1, lastPage + 1));
				String jobName = ArgTools.getString(getArgs(), ARG_JOBNAME, getDocument().getShortName());
				attributes.add(new JobName(jobName, null));
				PrinterJob job = PrinterJob.getPrinterJob();
				job.setPrintService(getAwtPrintService());
				job.setJobName(jobName);
				job.setPageable(new PDFPageable(pdf));
				// The dialog may change the attributes. Cancelling throws, so ok() is not reached.
				if (!ArgTools.getBool(getArgs(), ARG_SILENT, false) && !job.printDialog(attributes)) {
					throw new FunctorCancelledException();
				}
				job.print(attributes);
			}
		} finally {
			file.delete();
		}
		// Reached only after job.print returns and the temporary file is deleted.
		ok();
	}

	@Override
	public PrintService getAwtPrintService() {
		// The service is looked up once and cached. A named printer must match exactly; if several
		// match, the last wins. With no match the cache stays null and the next call searches
		// again.
		if (awtPrintService == null) {
			String printerName = ArgTools.getString(getArgs(), ARG_PRINTER_NAME, null);
			if (printerName == null) {
				awtPrintService = PrintServiceLookup.lookupDefaultPrintService();
			} else {
				for (PrintService service : PrintServiceLookup.lookupPrintServices(null, null)) {
					if (service.getName().equals(printerName)) {
						awtPrintService = service;
					}
				}
			}
		}
		return awtPrintService;
	}

	/**
	 * The print service, checked before printing starts.
	 */
	@Override
	protected void acquireResources() throws IOException {
		super.acquireResources();
		// Fails before any temporary file exists. The message says "default" when no printer name
		// is given.
		if (getAwtPrintService() == null) {
			throw new IOException("printer '" + ArgTools.getString(getArgs(), ARG_PRINTER_NAME, "default")
					+ "' not found");
		}
	}
}
