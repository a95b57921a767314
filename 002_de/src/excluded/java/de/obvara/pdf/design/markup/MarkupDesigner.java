/*
 * Common designer behaviour for markup annotations: border color is the annotation color, deleting
 * also disposes the popup, and copying carries the popup along. createTransferable detaches the
 * popup and maps its rectangle through the source page's geometry transform, and addTransferable
 * maps it back through the inverse transform of the target page, reattaches it and adds it to that
 * page. Designing is offered only when the document permits annotation changes.
 */
package de.obvara.pdf.design.markup;

import de.obvara.pdf.app.design.AnnotationDesignerException;
import de.obvara.pdf.cds.CDSRectangle;
import de.obvara.pdf.deprecated.PDFGeometryTools;
import de.obvara.pdf.design.AbstractAnnotationDesigner;
import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.pdf.pd.PDAnnotationTools;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.pd.PDMarkupAnnotation;
import de.obvara.pdf.pd.PDPage;
import de.obvara.pdf.pd.PDPopupAnnotation;
import de.obvara.pdf.tools.kernel.PDFColorTools;
import de.obvara.tools.geometry.GeometryTools;

import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

public abstract class MarkupDesigner extends AbstractAnnotationDesigner {

	@Override
	public PDAnnotation addTransferable(PDAnnotation transferable, PDPage toPage)
			throws AnnotationDesignerException {
		PDMarkupAnnotation annotation = (PDMarkupAnnotation) super
				.addTransferable(transferable, toPage);
		// Without a popup, the annotation is returned just as the inherited add produced it.
		PDPopupAnnotation popup = (PDPopupAnnotation) annotation.getPopup();
		if (popup != null) {
			Rectangle2D rect = popup.getRectangle().toNormalizedRectangle();
			AffineTransform at = new AffineTransform();
			PDFGeometryTools.applyUSRtoDS(at, toPage, toPage.getCropBox()
					.toNormalizedRectangle(), 1);
			// Undoes the forward transform applied in createTransferable, now built from the
			// target page and its crop box, so the rectangle is expressed again in that page's
			// space.
			GeometryTools.inverseTransformRect(at, rect);
			popup.setRectangle(new CDSRectangle(rect));
			// The copied popup had its parent links removed, so it is tied to the new annotation
			// before it joins the page.
			popup.setParent(annotation);
			toPage.addAnnotation(popup);
		}
		return annotation;
	}

	@Override
	protected void basicSetBorderColor(PDAnnotation igAnnotation,
			float[] colorValues) {
		PDMarkupAnnotation annotation = (PDMarkupAnnotation) igAnnotation;
		annotation.setColor(colorValues);
	}

	@Override
	public PDAnnotation createTransferable(PDAnnotation igAnnotation) {
		PDMarkupAnnotation annotation = (PDMarkupAnnotation) super.createTransferable(igAnnotation);
		PDPage page = PDAnnotationTools.getPage(igAnnotation);
		// maybe we must copy the popup if the annotation has one
		{
			PDAnnotation popup = annotation.getPopup();
			if (popup != null) {
				// need to detach from root object
				popup.cosRemoveField(PDAnnotation.DK_P);
				popup.cosRemoveField(PDPopupAnnotation.DK_Parent);
				Rectangle2D rect = popup.getRectangle().toNormalizedRectangle();
				AffineTransform at = new AffineTransform();
				PDFGeometryTools.applyUSRtoDS(at, page, page.getCropBox()
						.toNormalizedRectangle(), 1);
				GeometryTools.transformRect(at, rect);
				popup.setRectangle(new CDSRectangle(rect));
			}
		}
		return annotation;
	}

	/***
	 * delete the annotation from the page
	 * 
	 */
	@Override
	public void deleteAnnotation(PDAnnotation annotation) {
		super.deleteAnnotation(annotation);
		// The popup is read after the inherited delete and disposed as well, so it is not left
		// behind on its own.
		PDAnnotation popup = ((PDMarkupAnnotation) annotation).getPopup();
		if (popup != null) {
			popup.dispose();
		}
	}

	/***
	 * Returns the annotation color with fixed color values.
	 */
	@Override
	public float[] getBorderColor(PDAnnotation igAnnotation) {
		PDMarkupAnnotation annotation = (PDMarkupAnnotation) igAnnotation;
		return PDFColorTools.fixColorValues(annotation.getColor());
	}

	@Override
	public boolean supports(PDDocument document) {
		return document.getAccessPermissions().mayModifyAnnotation();
	}

	@Override
	public boolean supportsBorderColor() {
		return true;
	}
}
