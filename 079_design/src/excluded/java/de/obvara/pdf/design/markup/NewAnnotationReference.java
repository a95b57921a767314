/*
 * Describes an annotation that is still to be created: a subtype, a rectangle and a page selector,
 * from which createAnnotation builds real annotations on demand. The page selector picks the
 * pages, and each selected page gets an annotation from the stamp factory, which handles the only
 * accepted subtype. The rectangle follows position and size, since changing either rebuilds it.
 * isNew always reports true, and refresh drops any annotation made so far.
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

/**
 * Refers to an annotation currently created
 * 
 */
public class NewAnnotationReference extends CommonMarkupReference {
	private static IMessageBundle Msg;

	private Rectangle2D rect;

	private PageSelector pageSelector;

	public NewAnnotationReference(PDDocument doc, String subType) {
		// Starts as a zero-sized rectangle at the origin on page index 0, then marks the reference
		// invisible, which getLabel reports with the invisible label.
		this(doc, subType, new Rectangle2D.Float(0, 0, 0, 0), 0);
		setVisible(false);
	}

	public NewAnnotationReference(PDDocument doc, String subType, Rectangle2D rect, int pageIndex) {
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
		// if there is no page selector defined for a new annotation, then
		// default to the first page of the document
		PageSelector tempSelector = getPageSelector();
		// Without a page selector the annotation goes on page index 0.
		if (tempSelector == null) {
			tempSelector = new StaticSinglePageSelector(0);
		}
		// Every selected page gets its own annotation, but only the one made for the last page is
		// returned; a selector yielding no pages gives null.
		Iterator it = tempSelector.getPages(getDocument());
		for (; it.hasNext();) {
			PDPage page = (PDPage) it.next();
			result = createAnnotation(page);
		}
		return result;
	}

	/**
	 * Create the actually described way (annotation type,attributes, ...)
	 * annotation and add it to page.
	 */
	protected PDAnnotation createAnnotation(PDPage page) {
		// Only the subtype string "Stamp" is supported. The factory registered for the stamp
		// subtype builds it from the page, the rectangle and the attributes, and a creation
		// failure is rethrown unchecked as COSRuntimeException.
		if ("Stamp".equals(getSubType())) {
			IAnnotationFactory factory = AnnotationOutlet.get().lookupAnnotationFactory(
					PDStampAnnotation.CN_Subtype_Stamp);
			try {
				PDAnnotation annot = factory.createAnnotation(page, getRect(), getAttributes());
				return annot;
			} catch (ObjectCreationException e) {
				throw new COSRuntimeException(e);
			}
		} else {
			throw new IllegalArgumentException("type '" + getSubType() + "' not supported");
		}
	}

	private Rectangle2D createRect() {
		float x = 0;
		float y = 0;
		float w = 0;
		float h = 0;
		// A missing position or size falls back to zero: a position of (50, 80) with no size gives
		// a 0 by 0 rectangle at (50, 80).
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
		} else if (obj instanceof NewAnnotationReference) {
			NewAnnotationReference otherRef = (NewAnnotationReference) obj;
			// References not equal by the base test still match when their page selectors and
			// rectangles match; a null selector matches only a null selector.
			if ((getPageSelector() == null) && (otherRef.getPageSelector() != null)) {
				return false;
			}
			if ((getPageSelector() != null) && !getPageSelector().equals(otherRef.getPageSelector())) {
				return false;
			}
			if ((getRect() == null) && (otherRef.getRect() != null)) {
				return false;
			}
			if (!getRect().equals(otherRef.getRect())) {
				return false;
			}
			return true;
		}
		return false;
	}

	public String getLabel() {
		if (isVisible()) {
			return Msg.getString("NewAnnotationReference.labelVisible");
		} else {
			return Msg.getString("NewAnnotationReference.labelInvisible");
		}
	}

	public PageSelector getPageSelector() {
		return pageSelector;
	}

	public Rectangle2D getRect() {
		// lazy initialization
		if (rect == null) {
			// createRect never returns null, so callers of getRect always get a rectangle.
			rect = createRect();
		}
		return rect;
	}

	@Override
	public boolean isNew() {
		return true;
	}

	@Override
	public void refresh() {
		super.refresh();
		// Nothing is looked up again: after the base refresh the held annotation is simply
		// cleared.
		setAnnotation(null);
	}

	public void setPageSelector(PageSelector pageSelector) {
		this.pageSelector = pageSelector;
	}

	@Override
	public void setPositionScaled(Point2D position) {
		super.setPositionScaled(position);
		// Rebuilding from the new position replaces any rectangle given earlier through setRect.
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

	static {
		Msg = PACKAGE.Messages;
	}

}
