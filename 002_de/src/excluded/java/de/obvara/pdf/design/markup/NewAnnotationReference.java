/*
 * Describes an annotation that does not exist yet, held as a subtype, a target rectangle and a
 * page selector. createAnnotation walks the pages the selector yields and builds an annotation on
 * each through the registered factory, and only the stamp subtype is handled. The rectangle is
 * rebuilt from position and size whenever either is set, and refresh drops any created annotation.
 */
package de.obvara.pdf.design.markup;

import de.obvara.pdf.app.annotation.AnnotationOutlet;
import de.obvara.pdf.app.annotation.IAnnotationFactory;
import de.obvara.pdf.cos.COSRuntimeException;
import de.obvara.pdf.design.tools.PageSelector;
import de.obvara.pdf.design.tools.StaticSinglePageSelector;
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

	public NewAnnotationReference(PDDocument document, String subType) {
		// Zero-sized rectangle on page 0, made invisible, so getLabel returns the invisible label
		// until the reference is shown.
		this(document, subType, new Rectangle2D.Float(0, 0, 0, 0), 0);
		setVisible(false);
	}

	/***
	 * Create a factory for new annotations in the context of document.
	 * 
	 * @param document
	 * @param subType
	 */
	public NewAnnotationReference(PDDocument document, String subType,
			Rectangle2D rect, int page) {
		super(document);
		setSubType(subType);
		this.rect = rect;
		this.pageSelector = new StaticSinglePageSelector(page);
	}

	@Override
	protected PDAnnotation createAnnotation() {
		if (getDocument() == null)
			return null;
		PDAnnotation rc = null;
		PageSelector pageSelector = getPageSelector();
		// A null selector falls back to the first page instead of failing.
		if (pageSelector == null) {
			pageSelector = new StaticSinglePageSelector(0);
		}
		Iterator pages = pageSelector.getPages(getDocument());
		// One annotation is created per selected page, but only the last is returned; if the
		// selector yields no pages the result is null.
		while (pages.hasNext()) {
			PDPage page = (PDPage) pages.next();
			rc = createAnnotation(page);
		}
		return rc;
	}

	protected PDAnnotation createAnnotation(PDPage page) {
		// Any other subtype, including null, throws IllegalArgumentException.
		if ("Stamp".equals(getSubType())) { //$NON-NLS-1$
			IAnnotationFactory factory = AnnotationOutlet.get()
					.lookupAnnotationFactory(PDStampAnnotation.CN_Subtype_Stamp);
			try {
				return factory.createAnnotation(page, getRect(),
						getAttributes());
			} catch (ObjectCreationException e) {
				// The checked creation failure is rethrown as a COSRuntimeException wrapping the
				// original exception.
				throw new COSRuntimeException(e);
			}
		} else {
			throw new IllegalArgumentException("type '" + getSubType()
					+ "' not supported"); //$NON-NLS-1$
		}
	}

	/**
	 * Convert the position and size fields to a Rectangle.
	 * 
	 * @return A rectangle
	 */
	private Rectangle2D createRect() {
		// A missing position or size leaves its values at zero; position 10,20 with no size gives
		// a 0 by 0 rectangle at 10,20.
		float x = 0;
		float y = 0;
		float w = 0;
		float h = 0;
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

	/***
	 * Two references are equal if the inherited comparison matches or they
	 * have equal page selectors and rectangles.
	 * 
	 */
	@Override
	public boolean equals(Object obj) {
		if (super.equals(obj)) {
			return true;
		}
		if (obj instanceof NewAnnotationReference) {
			NewAnnotationReference other = (NewAnnotationReference) obj;
			// Page selectors are compared first, with null matching only null, then rectangles
			// through getRect, which builds one when none is set.
			if (getPageSelector() == null && other.getPageSelector() != null)
				return false;
			if (getPageSelector() != null
					&& !getPageSelector().equals(other.getPageSelector()))
				return false;
			if (getRect() == null && other.getRect() != null)
				return false;
			if (!getRect().equals(other.getRect()))
				return false;
			return true;
		}
		return false;
	}

	@Override
	public String getLabel() {
		if (isVisible()) {
			return Msg.getString("NewAnnotationReference.labelVisible"); //$NON-NLS-1$
		}
		return Msg.getString("NewAnnotationReference.labelInvisible"); //$NON-NLS-1$
	}

	/**
	 * @return the pageSelector
	 */
	public PageSelector getPageSelector() {
		return pageSelector;
	}

	public Rectangle2D getRect() {
		// Built lazily from position and size when nothing was set or setRect was given null.
		if (rect == null) {
			rect = createRect();
		}
		return rect;
	}

	@Override
	public boolean isNew() {
		return true;
	}

	/***
	 * The annotation has changed: set it to null !
	 */
	@Override
	public void refresh() {
		super.refresh();
		// Clears the held annotation so none built from earlier settings remains.
		setAnnotation(null);
	}

	/**
	 * @param pageSel
	 *            the page selector to set
	 */
	public void setPageSelector(PageSelector pageSel) {
		this.pageSelector = pageSel;
	}

	@Override
	public void setPositionScaled(Point2D position) {
		super.setPositionScaled(position);
		// Rebuilt right away so rect follows the new position; setSizeScaled does the same for
		// size, and either call replaces a rectangle given through setRect.
		this.rect = createRect();
	}

	public void setRect(Rectangle2D rect) {
		this.rect = rect;
	}

	@Override
	public void setSizeScaled(Point2D size) {
		super.setSizeScaled(size);
		this.rect = createRect();
	}

}
