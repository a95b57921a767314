package de.obvara.document.aspect.document.pdf.print;

import de.obvara.pdf.pd.PDAction;
import de.obvara.pdf.pd.PDActionJavaScript;
import de.obvara.pdf.pd.PDDocument;

/**
 * Adds a JavaScript open action that prints the document when it is opened, and by default closes
 * it afterwards.
 */
public class PDFPrintScriptInjector {

	private final PDDocument document;

	private boolean ui = true;

	private boolean silent = false;

	private boolean shrinkToFit = true;

	private boolean close = true;

	/**
	 * Create an injector for a specific document
	 * 
	 * @param document
	 *            The document for which the print script will be created.
	 */
	public PDFPrintScriptInjector(PDDocument document) {
		super();
		this.document = document;
	}

	/**
	 * The java script to set as open action for printing.
	 * 
	 * @return The script to set as open action for printing.
	 */
	protected String createScript() {
		// With the defaults, the script is
		// "this.print({bUI:true,bSilent:false,bUI:true,bShrinkToFit:true});this.closeDoc();".
		StringBuilder sb = new StringBuilder();
		sb.append("this.print({");
		sb.append("bUI:");
		sb.append(isUi());
		sb.append(",");
		sb.append("bSilent:");
		sb.append(isSilent());
		sb.append(",");
		sb.append("bUI:");
		sb.append(isUi());
		sb.append(",");
		sb.append("bShrinkToFit:");
		sb.append(isShrinkToFit());
		sb.append("})");
		sb.append(";");
		// closeDoc is appended after print, so the document closes only once the print call
		// returns.
		if (isClose()) {
			sb.append("this.closeDoc();");
		}
		return sb.toString();
	}

	/**
	 * @return the document
	 */
	public PDDocument getDocument() {
		return document;
	}

	/**
	 * @return the close
	 */
	public boolean isClose() {
		return close;
	}

	/**
	 * @return the shrinkToFit
	 */
	public boolean isShrinkToFit() {
		return shrinkToFit;
	}

	/**
	 * @return the silent
	 */
	public boolean isSilent() {
		return silent;
	}

	/**
	 * @return the ui
	 */
	public boolean isUi() {
		return ui;
	}

	/**
	 * Perform the injection. This must be used as last step with a fully
	 * configured document.
	 * 
	 */
	public void run() {
		// This replaces any existing open action on the document.
		String script = createScript();
		PDAction pdAction = PDActionJavaScript.createNew(script);
		getDocument().setOpenAction(pdAction);
	}

	/**
	 * @param close
	 *            If true, the document will be closed after the printing
	 *            process. Otherwise the document stays open.
	 */
	public void setClose(boolean close) {
		this.close = close;
	}

	/**
	 * @param shrinkToFit
	 *            The shrink to fit property to use.
	 */
	public void setShrinkToFit(boolean shrinkToFit) {
		this.shrinkToFit = shrinkToFit;
	}

	/**
	 * @param silent
	 *            if true, the print will be done witohout user interaction, the
	 *            given parameters are used, otherwise a print dialog will be
	 *            shown for user interaction.
	 */
	public void setSilent(boolean silent) {
		this.silent = silent;
	}

	/**
	 * 
	 * @param ui
	 *            if true user interaction is allowed (shows a print dialog),
	 *            otherwise no user interaction will be done and defaults will
	 *            be use for printing.
	 */
	public void setUi(boolean ui) {
		this.ui = ui;
	}
}
