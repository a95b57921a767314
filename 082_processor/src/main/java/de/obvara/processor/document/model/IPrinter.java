/*
 * Argument keys for printing processors, plus access to the javax.print service used for output;
 * the document and hash keys come from IDocumentProcessor.
 */
package de.obvara.processor.document.model;

import javax.print.PrintService;

/**
 * A printing IProcessor
 */
public interface IPrinter extends IDocumentProcessor {

	public static final String ARG_AREA = "area";

	public static final String ARG_BOTTOMBORDER = "bottomBorder";

	public static final String ARG_FIRST_PAGE = "firstPage";

	public static final String ARG_JOBNAME = "jobName";

	public static final String ARG_JOBNAMETEMPLATE = "jobNameTemplate";

	public static final String ARG_LAST_PAGE = "lastPage";

	public static final String ARG_LEFTBORDER = "leftBorder";

	public static final String ARG_PRINTER_NAME = "printerName";

	public static final String ARG_RIGHTBORDER = "rightBorder";

	public static final String ARG_REORIENT = "reorient";

	public static final String ARG_REVERSE = "reverse";

	/**
	 * Same string as ILoader.ARG_SILENT, so both interfaces name one and the same key in an
	 * argument map.
	 */
	public static final String ARG_SILENT = "silent";

	public static final String ARG_SCALEFACTOR = "scaleFactor";

	public static final String ARG_SCALEWHEN = "scaleWhen";

	public static final String ARG_SYNCH = "synch";

	public static final String ARG_TOPBORDER = "topBorder";

	/**
	 * Return the javax.print service ("AWT printer driver") that will be used
	 * when printing.
	 */
	public PrintService getAwtPrintService();
}
