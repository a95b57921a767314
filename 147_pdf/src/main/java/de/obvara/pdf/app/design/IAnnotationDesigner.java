package de.obvara.pdf.app.design;

import de.obvara.pdf.cds.CDSRectangle;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.pd.PDPage;

/**
 * Edits annotations of one subtype in an interactive designer: copy and paste, delete, move and
 * resize, colors and a label for display.
 */
public interface IAnnotationDesigner {

	/**
	 * Add a transferable (created by {@link #createTransferable(PDAnnotation)}) to
	 * <code>page</code>.
	 * 
	 * @return the annotation added
	 * @throws AnnotationDesignerException
	 */
	public PDAnnotation addTransferable(PDAnnotation transferable, PDPage page)
			throws AnnotationDesignerException;

	/**
	 * A page independent copy of <code>annotation</code>, to be added to a page later.
	 */
	public PDAnnotation createTransferable(PDAnnotation annotation);

	/**
	 * Remove <code>annotation</code> from its document.
	 */
	public void deleteAnnotation(PDAnnotation annotation);

	/**
	 * A label describing <code>annotation</code> to the user.
	 */
	public String getAnnotationLabel(PDAnnotation annotation);

	/**
	 * The annotation subtype the receiver edits.
	 */
	public COSName getAnnotationType();

	public float[] getBorderColor(PDAnnotation annotation);

	public float[] getFillColor(PDAnnotation annotation);

	public void setBorderColor(PDAnnotation annotation, float[] color);

	public void setFillColor(PDAnnotation annotation, float[] color);

	/**
	 * Move and resize <code>annotation</code> to <code>rect</code>.
	 */
	public void setRect(PDAnnotation annotation, CDSRectangle rect);

	/**
	 * Whether annotations in <code>doc</code> may be edited.
	 */
	public boolean supports(PDDocument doc);

	public boolean supportsBorderColor();

	public boolean supportsFillColor();

	public boolean supportsResize();
}
