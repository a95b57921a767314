/*
 * Base designer for markup annotations that keeps an annotation's popup in step with it on copy,
 * paste and delete, and maps border color to the markup color entry. createTransferable strips the
 * copied popup's page and parent entries and moves its rectangle forward through the transform
 * that applyUSRtoDS builds from the source page's crop box. addTransferable moves the rectangle
 * back through the inverse transform for the target page, reattaches the popup to the copy and
 * adds it to that page. Designing is offered only where the document's permissions allow
 * annotation changes.
 */
package de.obvara.pdf.design.markup;

import de.obvara.pdf.app.design.AnnotationDesignerException;
import de.obvara.pdf.cds.CDSRectangle;
import de.obvara.pdf.design.AbstractAnnotationDesigner;
import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.pdf.pd.PDAnnotationTools;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.pd.PDMarkupAnnotation;
import de.obvara.pdf.pd.PDPage;
import de.obvara.pdf.pd.PDPopupAnnotation;
import de.obvara.pdf.tools.kernel.PDFColorTools;
import de.obvara.pdf.tools.kernel.PDFGeometryTools;
import de.obvara.tools.geometry.GeometryTools;

import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

abstract public class MarkupDesigner extends AbstractAnnotationDesigner {

	protected MarkupDesigner() {
		super();
	}

	public PDAnnotation addTransferable(PDAnnotation annotation, PDPage page)
			throws AnnotationDesignerException {
		// The cast assumes the superclass returns a markup annotation; any other type throws
		// ClassCastException.
		PDMarkupAnnotation copy = (PDMarkupAnnotation) super.addTransferable(
				annotation, page);
		PDPopupAnnotation copyPopup = (PDPopupAnnotation) copy.getPopup();
		if (copyPopup != null) {
			Rectangle2D copyPopupRect = copyPopup.getRectangle()
					.toNormalizedRectangle();
			AffineTransform transform = new AffineTransform();
			Rectangle2D pagerect = page.getCropBox().toNormalizedRectangle();
			PDFGeometryTools.applyUSRtoDS(transform, page, pagerect, 1);
			GeometryTools.inverseTransformRect(transform, copyPopupRect);
			copyPopup.setRectangle(new CDSRectangle(copyPopupRect));
			// The parent and page links were removed in createTransferable, so the popup must be
			// bound to the copy and placed on the target page here.
			copyPopup.setParent(copy);
			page.addAnnotation(copyPopup);
		}
		return copy;
	}

	protected void basicSetBorderColor(PDAnnotation annotation, float[] color) {
		((PDMarkupAnnotation) annotation).setColor(color);
	}

	public PDAnnotation createTransferable(PDAnnotation annotation) {
		PDMarkupAnnotation copy = (PDMarkupAnnotation) super
				.createTransferable(annotation);
		PDPage page = PDAnnotationTools.getPage(annotation);
		PDAnnotation copyPopup = copy.getPopup();
		if (copyPopup != null) {
			// clean popup
			copyPopup.cosRemoveField(PDAnnotation.DK_P);
			copyPopup.cosRemoveField(PDPopupAnnotation.DK_Parent);
			Rectangle2D copyPopupRect = copyPopup.getRectangle()
					.toNormalizedRectangle();
			AffineTransform transform = new AffineTransform();
			Rectangle2D pagerect = page.getCropBox().toNormalizedRectangle();
			PDFGeometryTools.applyUSRtoDS(transform, page, pagerect, 1);
			GeometryTools.transformRect(transform, copyPopupRect);
			copyPopup.setRectangle(new CDSRectangle(copyPopupRect));
		}
		return copy;
	}

	public void deleteAnnotation(PDAnnotation annotation) {
		super.deleteAnnotation(annotation);
		// The popup is read after the superclass delete and disposed separately, so deleting a
		// markup annotation also disposes its popup.
		PDAnnotation popup = ((PDMarkupAnnotation) annotation).getPopup();
		if (popup != null) {
			popup.dispose();
		}
	}

	public float[] getBorderColor(PDAnnotation annotation) {
		return PDFColorTools.fixColorValues(((PDMarkupAnnotation) annotation)
				.getColor());
	}

	public boolean supports(PDDocument doc) {
		return doc.getAccessPermissions().mayModifyAnnotation();
	}

	public boolean supportsBorderColor() {
		return true;
	}
}
