/*
 * Reference to an annotation that is not yet in the document, described by a subtype, a rectangle
 * and a page selector. createAnnotation walks the selected pages and builds an annotation on each
 * through the factory registered with AnnotationOutlet, using the current rectangle and
 * attributes. The rectangle is built lazily from position and size, and is rebuilt whenever either
 * is set through the scaled setters.
 */
package de.obvara.pdf.design.markup;

import de.obvara.pdf.app.annotation.AnnotationOutlet;
import de.obvara.pdf.app.annotation.IAnnotationFactory;
import de.obvara.pdf.app.page.PageSelector;
import de.obvara.pdf.app.page.StaticSinglePageSelector;
import de.obvara.pdf.cos.COSRuntimeException;
import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.pd.PDPage;
import de.obvara.pdf.pd.PDStampAnnotation;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reflect.ObjectCreationException;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Iterator;

public class NewAnnotationReference extends CommonMarkupReference {

	private static IMessageBundle Msg = PACKAGE.Messages;

	private Rectangle2D rect;
	private PageSelector pageSelector;

	public NewAnnotationReference(PDDocument doc, String subType) {
		// This form starts with an empty rectangle on page index 0 and is hidden, so getLabel
		// returns the invisible label until the reference is made visible.
		this(doc, subType, new Rectangle2D.Float(0, 0, 0, 0), 0);
		setVisible(false);
	}

	public NewAnnotationReference(PDDocument doc, String subType,
			Rectangle2D rect, int pageIndex) {
		super(doc);
		setSubType(subType);
		this.rect = rect;
		this.pageSelector = new StaticSinglePageSelector(pageIndex);
	}

	@Override
	protected PDAnnotation createAnnotation() {
		if (getDocument() == null) {
			return null;
		}
		PDAnnotation result = null;
		PageSelector tempSelector = getPageSelector();
		if (tempSelector == null) {
			// A cleared selector falls back to page index 0 instead of creating nothing.
			tempSelector = new StaticSinglePageSelector(0);
		}
		@SuppressWarnings("unchecked")
		Iterator<PDPage> it = tempSelector.getPages(getDocument());
		// Each selected page gets its own annotation; the one made for the last page is returned,
		// or null if the selector yields no pages.
		while (it.hasNext()) {
			PDPage page = it.next();
			result = createAnnotation(page);
		}
		return result;
	}

	protected PDAnnotation createAnnotation(PDPage page) {
		// Only the subtype "Stamp" is handled; any other subtype throws IllegalArgumentException,
		// and factory failures are rethrown unchecked as COSRuntimeException.
		if ("Stamp".equals(getSubType())) { //$NON-NLS-1$
			IAnnotationFactory factory = AnnotationOutlet.get()
					.lookupAnnotationFactory(PDStampAnnotation.CN_Subtype_Stamp);
			try {
				return factory.createAnnotation(page,
						getRect(), getAttributes());
			} catch (ObjectCreationException e) {
				throw new COSRuntimeException(e);
			}
		} else {
			throw new IllegalArgumentException("type '" + getSubType() //$NON-NLS-1$
					+ "' not supported"); //$NON-NLS-1$
		}
	}

	/**
	 * A missing position or size counts as zero; for example, position (10, 20) with no size gives
	 * a rectangle at (10, 20) with width and height 0.
	 */
	private Rectangle2D createRect() {
		float x = 0.0f;
		float y = 0.0f;
		float w = 0.0f;
		float h = 0.0f;
		if (getPosition() != null) {
			x = (float) getPosition().getX();
			y = (float) getPosition().getY();
		}
		if (getSize() != null) {
			w = (float) getSize().getX();
			h = (float) getSize().getY();
		}
		return new Rectangle2D.Float(x, y, w, h);
	}

	@Override
	public boolean equals(Object obj) {
		if (super.equals(obj)) {
			return true;
		}
		if (!(obj instanceof NewAnnotationReference)) {
			return false;
		}
		NewAnnotationReference otherRef = (NewAnnotationReference) obj;
		// Beyond superclass equality, two new references match when their page selectors and
		// rectangles are equal, and a null selector matches only another null one.
		if (getPageSelector() == null && otherRef.getPageSelector() != null) {
			return false;
		}
		if (getPageSelector() != null
				&& !getPageSelector().equals(otherRef.getPageSelector())) {
			return false;
		}
		if (getRect() == null && otherRef.getRect() != null) {
			return false;
		}
		if (!getRect().equals(otherRef.getRect())) {
			return false;
		}
		return true;
	}

	public String getLabel() {
		if (isVisible()) {
			return Msg.getString("NewAnnotationReference.labelVisible"); //$NON-NLS-1$
		}
		return Msg.getString("NewAnnotationReference.labelInvisible"); //$NON-NLS-1$
	}

	public PageSelector getPageSelector() {
		return pageSelector;
	}

	public Rectangle2D getRect() {
		// A null rectangle, from construction or setRect(null), is rebuilt from position and size
		// on first access.
		if (rect == null) {
			rect = createRect();
		}
		return rect;
	}

	@Override
	public int hashCode() {
		return super.hashCode();
	}

	public boolean isNew() {
		return true;
	}

	@Override
	public void refresh() {
		super.refresh();
		// Unlike an existing reference, nothing is reloaded from storage; the held annotation is
		// only cleared.
		setAnnotation(null);
	}

	public void setPageSelector(PageSelector pageSelector) {
		this.pageSelector = pageSelector;
	}

	@Override
	public void setPositionScaled(Point2D position) {
		super.setPositionScaled(position);
		// Keeps the rectangle in step with the new position; a rectangle set by setRect is
		// overwritten by any later position or size change.
		rect = createRect();
	}

	public void setRect(Rectangle2D rect) {
		this.rect = rect;
	}

	@Override
	public void setSizeScaled(Point2D size) {
		super.setSizeScaled(size);
		rect = createRect();
	}

}
