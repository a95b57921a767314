/*
 * Designer base for markup annotations that may carry a popup. It adds popup handling on top of
 * the generic copy, delete and colour behaviour. createTransferable strips the copied popup's page
 * and parent links and maps its rectangle through the transform built by applyUSRtoDS for the
 * source page. addTransferable maps it back with the inverse transform for the target page,
 * re-links it to the copy and adds it to that page. The border colour is stored as the markup
 * annotation's colour, and the designer is offered only where the document's access permissions
 * allow modifying annotations.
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

/**
 * An implementation of {@link IAnnotationDesigner} for markup annotations that
 * support a popup.
 * 
 */
public abstract class MarkupDesigner extends AbstractAnnotationDesigner {

	@Override
	public PDAnnotation addTransferable(PDAnnotation annotation, PDPage page) throws AnnotationDesignerException {
		PDMarkupAnnotation copy = (PDMarkupAnnotation) super.addTransferable(annotation, page);
		// Any popup here must be a PDPopupAnnotation; another type would fail this cast.
		PDPopupAnnotation copyPopup = (PDPopupAnnotation) copy.getPopup();
		// the popup is correctly positioned only after we add annotation!
		if (copyPopup != null) {
			Rectangle2D copyPopupRect = copyPopup.getRectangle().toNormalizedRectangle();
			AffineTransform transform = new AffineTransform();
			Rectangle2D pagerect = page.getCropBox().toNormalizedRectangle();
			// The transform is built for the target page's crop box, and its inverse undoes the
			// mapping done in createTransferable, so the popup lands at the matching place on the
			// new page.
			PDFGeometryTools.applyUSRtoDS(transform, page, pagerect, 1);
			GeometryTools.inverseTransformRect(transform, copyPopupRect);
			copyPopup.setRectangle(new CDSRectangle(copyPopupRect));
			// The parent link removed in createTransferable is restored here, pointing at the new
			// copy.
			copyPopup.setParent(copy);
			page.addAnnotation(copyPopup);
		}
		return copy;
	}

	@Override
	protected void basicSetBorderColor(PDAnnotation annotation, float[] color) {
		((PDMarkupAnnotation) annotation).setColor(color);
	}

	@Override
	public PDAnnotation createTransferable(PDAnnotation annotation) {
		PDMarkupAnnotation copy = (PDMarkupAnnotation) super.createTransferable(annotation);
		PDPage page = PDAnnotationTools.getPage(annotation);
		PDAnnotation copyPopup = copy.getPopup();
		if (copyPopup != null) {
			// Dropping the page and parent keys leaves the transferable popup with no links into
			// the source page or annotation.
			copyPopup.cosRemoveField(PDAnnotation.DK_P);
			copyPopup.cosRemoveField(PDPopupAnnotation.DK_Parent);
			Rectangle2D copyPopupRect = copyPopup.getRectangle().toNormalizedRectangle();
			AffineTransform transform = new AffineTransform();
			Rectangle2D pagerect = page.getCropBox().toNormalizedRectangle();
			PDFGeometryTools.applyUSRtoDS(transform, page, pagerect, 1);
			// The forward transform of the source page is applied here; addTransferable applies
			// the inverse for whichever page receives the copy.
			GeometryTools.transformRect(transform, copyPopupRect);
			copyPopup.setRectangle(new CDSRectangle(copyPopupRect));
		}
		return copy;
	}

	@Override
	public void deleteAnnotation(PDAnnotation annotation) {
		super.deleteAnnotation(annotation);
		// The popup is fetched from the annotation after the base delete and is disposed
		// separately, so deleting a markup annotation also disposes its popup.
		PDAnnotation popup = ((PDMarkupAnnotation) annotation).getPopup();
		if (popup != null) {
			popup.dispose();
		}
	}

	@Override
	public float[] getBorderColor(PDAnnotation annotation) {
		return PDFColorTools.fixColorValues(((PDMarkupAnnotation) annotation).getColor());
	}

	@Override
	public boolean supports(PDDocument doc) {
		return doc.getAccessPermissions().mayModifyAnnotation();
	}

	@Override
	public boolean supportsBorderColor() {
		return true;
	}
}
