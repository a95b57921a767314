/*
 * Places a new field in flow after the widgets of the same field type already on a page. A fresh
 * layouter over the rotated crop box, less the margins, receives one placeholder of the new
 * field's size for each existing same-type widget, then the new field itself. The new component's
 * bounds are then rotated back into unrotated page space. The margin is created on first access.
 */
package de.obvara.pdf.design.widget;

import de.obvara.layout.LayoutComponent;
import de.obvara.layout.LayoutPrimitive;
import de.obvara.pdf.cds.CDSRectangle;
import de.obvara.pdf.layout.pad.PDLLayouter;
import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.pdf.pd.PDPage;
import de.obvara.pdf.pd.PDWidgetAnnotation;
import de.obvara.pdf.tools.kernel.PDFGeometryTools;

import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.List;

public class FloatingFieldLayout implements IFieldLayout {

	private Margin margin;

	public FloatingFieldLayout() {
		super();
	}

	protected LayoutComponent createFieldComponent(NewFieldReference reference) {
		// Every placeholder uses the new field's size, so existing widgets of other sizes take the
		// same space as the new one.
		return new LayoutPrimitive((float) reference.getRect().getWidth(),
				(float) reference.getRect().getHeight());
	}

	protected int getAnnotationCount(PDPage page, NewFieldReference reference) {
		List annotations = page.getAnnotations();
		if (annotations == null) {
			return 0;
		}
		reference.getFieldType();
		// Counts widget annotations whose form field type string equals the reference's field
		// type, and skips annotations that are not widgets.
		return (int) annotations.stream() //
				.filter(a -> ((PDAnnotation) a).isWidgetAnnotation()) //
				.filter(a -> ((PDWidgetAnnotation)a).getAcroFormField() //
						.cosGetFieldType().stringValue().equals(reference.getFieldType())
				) //
				.count();
	}

	protected PDAnnotation getLastAnnotation(PDPage page) {
		List annotations = page.getAnnotations();
		if (annotations == null) {
			return null;
		}
		// Reduces to the last widget in list order, or null when the page has none.
		return (PDAnnotation) annotations.stream() //
				.filter(a -> ((PDAnnotation) a).isWidgetAnnotation()) //
				.reduce((prev, next) -> next) //
				.orElseGet(() -> null);
	}

	public Margin getMargin() {
		if (margin == null) {
			margin = new Margin();
		}
		return margin;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * de.obvara.pdf.design.widget.IFieldLayout#layout(de.obvara.pdf.design
	 * .widget.NewFieldReference, de.obvara.pdf.pd.PDPage)
	 */
	public Rectangle2D layout(NewFieldReference reference, PDPage page) {
		AffineTransform tr = new AffineTransform();
		PDFGeometryTools.adjustTransform(tr, page);
		Rectangle2D rect = page.getCropBox().toNormalizedRectangle();
		rect = tr.createTransformedShape(rect).getBounds2D();

		Margin margin = getMargin();
		// The area starts at the left and top margins and loses both opposing margins: a box 600
		// wide with margins 10 and 20 leaves 570.
		Rectangle2D.Double layoutArea = new Rectangle2D.Double(margin.getLeft(),
				margin.getTop(), rect.getWidth() - margin.getLeft() - margin.getRight(),
				rect.getHeight() - margin.getBottom() - margin.getTop());

		// reserve space for the existing fields of this type on a fresh layouter
		PDLLayouter layouter = new PDLLayouter(layoutArea);
		int count = getAnnotationCount(page, reference);
		for (int i = 0; i < count; i++) {
			// Each placeholder takes the next slot, so the new component lands after all existing
			// same-type fields.
			layouter.layoutElement(createFieldComponent(reference));
		}
		LayoutComponent newComponent = createFieldComponent(reference);
		layouter.layoutElement(newComponent);
		layouter.close();
		return transformResult(new CDSRectangle(newComponent.getMinX(),
				newComponent.getMinY(), newComponent.getMaxX(), newComponent
						.getMaxY()).toNormalizedRectangle(), page);
	}

	public void setMargin(Margin margin) {
		this.margin = margin;
	}

	protected Rectangle2D transformResult(Rectangle2D rect, PDPage page) {
		AffineTransform tr = new AffineTransform();
		Rectangle2D box = page.getCropBox().toNormalizedRectangle();
		// Each quarter turn also translates by the crop box size, so the rotated rectangle lands
		// back in page space. Any value other than 90, 180 or 270 leaves the rectangle unchanged.
		switch (PDFGeometryTools.normalizeRotate(page.getRotate())) {
		case 90:
			tr.translate(box.getWidth(), 0);
			tr.rotate(Math.toRadians(90));
			break;
		case 180:
			tr.translate(box.getWidth(), box.getHeight());
			tr.rotate(Math.toRadians(180));
			break;
		case 270:
			tr.translate(0, box.getHeight());
			tr.rotate(Math.toRadians(270));
			break;
		default:
			break;
		}
		return tr.createTransformedShape(rect).getBounds2D();
	}
}
