package com.rentatix.pdf.processor.pagerotator;

import com.rentatix.document.pdf.PageProcessorTools;

import de.obvara.document.model.IDocument;
import de.obvara.pdf.cos.COSDocument;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.pd.PDPage;
import de.obvara.pdf.tools.kernel.PDFGeometryTools;
import de.obvara.processor.document.common.CommonDocumentProcessor;
import de.obvara.tools.component.ComponentTargetException;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.progress.IProgressMonitor;
import de.obvara.tools.reporter.Reporter;
import de.obvara.tools.yalf.api.ILogger;

import java.util.List;

/**
 * Implementation of specific operations to rotate PDF pages of a PDF
 * document
 * 
 * The following additional args are used:
 * <ul>
 * <li>String pageRange - the page range to rotate</li>
 * 
 * <li>int rotateAngle - the passed angle in degree</li>
 * </ul>
 * 
 */
public class PageRotator extends CommonDocumentProcessor {
	/** Logging target */
	private static final ILogger Log = PACKAGE.Log;
	private static final IMessageBundle Msg = PACKAGE.Messages;
	/**
	 * An arg containing the angle to rotate each page
	 */
	public static final String ARG_ROTATEANGLE = "rotateAngle"; //$NON-NLS-1$

	/**
	 * An arg containing the operation mode. "relative" rotates by the angle,
	 * any other value rotates to the angle.
	 */
	public static final String ARG_ROTATEMODE = "rotateMode"; //$NON-NLS-1$

	/**
	 * true if the page(s) will be rotated by the angle, false if they will be
	 * rotated to the angle.
	 */
	private boolean relative = true;
	/**
	 * The angle each page will be rotated by or to.
	 */
	private int angle = 0;

	public PageRotator(IFactory factory, IDocument document) {
		super(factory, document);
	}

	@Override
	protected void basicRun() {

		IProgressMonitor monitor = Reporter.get().reportActivityStart(
				Msg.getMessage("PageRotator.RotatingPages"), 0); //$NON-NLS-1$

		try {
			rotatePages(getPDDoc());
			// the viewers show the pages again (they keep the geometry of a page they show)
			getPDDoc().cosGetDoc().triggerChanged(COSDocument.SLOT_ALL, null, null);

			Reporter.get().reportStatus(Msg.getString("PageRotator.ReportSuccess"),
					0); //$NON-NLS-1$

			ok();

		} catch (Exception e) {
			Msg.getString("PageRotator.Error"); //$NON-NLS-1$
			String msg = Msg.getString("PageRotator.ErrorRotatingPages"); //$NON-NLS-1$
			throw new ComponentTargetException(msg, e);

		} finally {

			monitor.end();
		}

	}

	public int getAngle() {
		return angle;
	}

	protected PDDocument getPDDoc() {
		return (PDDocument) getDocument().getImpl();
	}

	public boolean isRelative() {
		return relative;
	}

	private void rotatePages(PDDocument pdfDoc) {
		// The range arg is read with an empty prefix, so its key is "pageRange" as set by the
		// functor.
		for (PDPage page : (List<PDPage>) (List) PageProcessorTools.getPageRange(getArgs(), "", getPDDoc())) {
			int rotation;
			if (isRelative()) {
				// Relative mode adds to the current rotation, so 270 plus 180 gives 450, which is
				// then normalised.
				rotation = PDFGeometryTools.normalizeRotate(page.getRotate()
						+ getAngle());
			} else {
				// Absolute mode drops the existing rotation, so every page in the range ends up
				// with the same angle.
				rotation = PDFGeometryTools.normalizeRotate(getAngle());
			}
			page.setRotate(rotation);
		}
	}

	public void setAngle(int angle) {
		this.angle = angle;
	}

	public void setRelative(boolean relative) {
		this.relative = relative;
	}

	/**
	 * Sets both fields together so mode and angle cannot be left out of step.
	 */
	public void setRotateBy(int angle) {
		setRelative(true);
		setAngle(angle);
	}

	public void setRotateTo(int angle) {
		setRelative(false);
		setAngle(angle);
	}
}
