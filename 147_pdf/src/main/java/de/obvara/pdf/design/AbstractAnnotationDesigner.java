package de.obvara.pdf.design;

import de.obvara.pdf.app.appearance.AppearanceCreatorTools;
import de.obvara.pdf.app.design.AnnotationDesignerException;
import de.obvara.pdf.app.design.IAnnotationDesigner;
import de.obvara.pdf.cds.CDSRectangle;
import de.obvara.pdf.cos.COSDictionary;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.pdf.pd.PDAnnotationTools;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.pd.PDPage;
import de.obvara.pdf.tools.kernel.PDFGeometryTools;
import de.obvara.tools.geometry.GeometryTools;

import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

/**
 * Common base of the annotation designers.
 * <p>
 * A transferable is a copy of an annotation that is detached from its page: its rectangle is
 * given in device space (the page as displayed, rotation applied), so it can be added to any page.
 */
public abstract class AbstractAnnotationDesigner implements IAnnotationDesigner {

	private static final COSName DK_Parent = COSName.constant("Parent"); //$NON-NLS-1$

	private static final COSName DK_Popup = COSName.constant("Popup"); //$NON-NLS-1$

	protected AbstractAnnotationDesigner() {
		super();
	}

	@Override
	public PDAnnotation addTransferable(PDAnnotation transferable, PDPage page)
			throws AnnotationDesignerException {
		if (page == null) {
			throw new AnnotationDesignerException("no target page"); //$NON-NLS-1$
		}
		// a fresh copy, so a transferable can be added more than once
		PDAnnotation copy = PDAnnotation.META.createFromCos(transferable.cosGetObject().copyDeep());
		Rectangle2D rect = copy.getRectangle().toNormalizedRectangle();
		// The inverse of createTransferable's mapping: from device space back into the target
		// page's user space, so crop box and rotation of that page are applied.
		GeometryTools.inverseTransformRect(createDeviceTransform(page), rect);
		copy.setRectangle(new CDSRectangle(rect));
		// The rectangle is mapped before the subclass hook runs.
		unrotateTransferable(copy, page.getRotate());
		page.addAnnotation(copy);
		return copy;
	}

	/**
	 * Set the border color without updating the appearance.
	 */
	protected void basicSetBorderColor(PDAnnotation annotation, float[] color) {
		annotation.setColor(color);
	}

	/**
	 * Rebuild the appearance of <code>annotation</code>.
	 */
	protected void createAppearance(PDAnnotation annotation) {
		AppearanceCreatorTools.createAppearance(annotation);
	}

	/**
	 * The transformation from the user space of <code>page</code> to device space (unscaled).
	 */
	protected AffineTransform createDeviceTransform(PDPage page) {
		AffineTransform transform = new AffineTransform();
		Rectangle2D pageRect = page.getCropBox().toNormalizedRectangle();
		// Scale 1 keeps device space in user space units.
		PDFGeometryTools.applyUSRtoDS(transform, page, pageRect, 1);
		return transform;
	}

	@Override
	public PDAnnotation createTransferable(PDAnnotation annotation) {
		// Shallow copy first, so removing keys leaves the original dictionary untouched.
		COSDictionary dict = annotation.cosGetDict().copyShallow();
		// links into the page and the field hierarchy are not taken along
		dict.remove(PDAnnotation.DK_P);
		dict.remove(DK_Parent);
		COSObject popup = dict.remove(DK_Popup);
		// The deep copy happens only after the page, parent and popup links are gone, so it does
		// not pull in the page or the field tree.
		COSDictionary copyDict = dict.copyDeep();
		if (popup != null && popup.asDictionary() != null) {
			// The popup is copied without its own P and Parent links.
			COSDictionary popupDict = popup.asDictionary().copyShallow();
			popupDict.remove(PDAnnotation.DK_P);
			popupDict.remove(DK_Parent);
			copyDict.put(DK_Popup, popupDict.copyDeep());
		}
		PDAnnotation copy = PDAnnotation.META.createFromCos(copyDict);
		PDPage page = PDAnnotationTools.getPage(annotation);
		// Without a page the rectangle stays in user space, untransformed.
		if (page != null) {
			Rectangle2D rect = copy.getRectangle().toNormalizedRectangle();
			GeometryTools.transformRect(createDeviceTransform(page), rect);
			copy.setRectangle(new CDSRectangle(rect));
			rotateTransferable(copy, page.getRotate());
		}
		return copy;
	}

	@Override
	public void deleteAnnotation(PDAnnotation annotation) {
		PDPage page = PDAnnotationTools.getPage(annotation);
		if (page != null) {
			page.removeAnnotation(annotation);
		}
	}

	@Override
	public float[] getBorderColor(PDAnnotation annotation) {
		return annotation.getColor();
	}

	@Override
	public float[] getFillColor(PDAnnotation annotation) {
		// Null: no fill color.
		return null;
	}

	/**
	 * Adjust a transferable taken from a page rotated by <code>rotate</code> degrees.
	 */
	protected void rotateTransferable(PDAnnotation annotation, int rotate) {
		// the rectangle is already in device space
	}

	@Override
	public void setBorderColor(PDAnnotation annotation, float[] color) {
		basicSetBorderColor(annotation, color);
		createAppearance(annotation);
	}

	@Override
	public void setFillColor(PDAnnotation annotation, float[] color) {
		// no fill color by default
	}

	@Override
	public void setRect(PDAnnotation annotation, CDSRectangle rect) {
		annotation.setRectangle(rect);
		createAppearance(annotation);
	}

	/**
	 * By default annotations may be edited when the document permits modifying annotations.
	 */
	@Override
	public boolean supports(PDDocument doc) {
		// Depends only on the document's annotation permission, not on the annotation.
		return doc.getAccessPermissions().mayModifyAnnotation();
	}

	@Override
	public boolean supportsBorderColor() {
		return false;
	}

	@Override
	public boolean supportsFillColor() {
		return false;
	}

	@Override
	public boolean supportsResize() {
		return true;
	}

	/**
	 * Adjust a transferable added to a page rotated by <code>rotate</code> degrees; the inverse of
	 * {@link #rotateTransferable(PDAnnotation, int)}.
	 */
	protected void unrotateTransferable(PDAnnotation annotation, int rotate) {
		// the rectangle was mapped back from device space
	}
}
