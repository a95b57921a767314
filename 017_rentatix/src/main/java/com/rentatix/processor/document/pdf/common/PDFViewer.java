package com.rentatix.processor.document.pdf.common;

import com.rentatix.application.pdf.common.AbstractPDFViewer;
import com.rentatix.document.pdf.PDFDocument;

import de.obvara.tools.factory.IFactory;

/**
 * The viewer of PDF documents in the main window (the "Viewer" of {@link PDFDocument}, created by
 * {@link PDFViewerFactory}).
 */
public class PDFViewer extends AbstractPDFViewer {

	public PDFViewer(IFactory factory, PDFDocument document) {
		// Takes a PDFDocument only; PDFViewerFactory casts to it.
		super(factory, document);
	}

	/**
	 * The tab of the viewer shows no icon.
	 */
	@Override
	public String getIconName() {
		return null;
	}

}
