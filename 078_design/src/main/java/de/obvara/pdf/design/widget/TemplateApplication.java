/*
 * Places and names widgets generated from templates. createRect builds the rectangle from the
 * definition, passes it to alignPage, then hands it to the collision search. The search shifts the
 * rectangle until it overlaps no widget on the page. It moves first along the primary axis (x when
 * primaryX, else y) by that axis's delta. Once the rectangle would leave the crop box, it puts the
 * primary coordinate back and steps once along the secondary axis. Field names come from
 * getNextFieldName on the document's AcroForm.
 */
package de.obvara.pdf.design.widget;

import de.obvara.pdf.pd.PDAcroForm;
import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.pdf.pd.PDPage;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.string.StringTools;

import java.awt.geom.Rectangle2D;
import java.util.List;

/**
 * An annotation application that basically cares for correct positioning,
 * ordering and naming in order to support template based document generation.
 * 
 * <p>
 * Input parameter are a page rectangle, a delta and a preference if large
 * collision position should be handled preferably left- or downwards.
 * 
 */
public class TemplateApplication extends AnnotationApplication {

	public static final String APPLICATION_TYPE = "template";

	public static TemplateApplication createFromArgs(IArgs args) {
		TemplateApplication result = new TemplateApplication();
		result.setDeltaX(ArgTools.getFloatStrict(args, "deltaX", 0.0f));
		result.setDeltaY(ArgTools.getFloatStrict(args, "deltaY", 0.0f));
		result.setPrimaryX(ArgTools.getBool(args, "primaryX", true));
		// A delta whose absolute value is below 1 counts as disabled, because shiftPrimary and
		// shiftSecondary refuse to move by it. For example, deltaX 0.5 with deltaY -0.5 is
		// rejected here, while deltaX 0 with deltaY -20 passes.
		if ((Math.abs(result.getDeltaX()) < 1)
				&& (Math.abs(result.getDeltaY()) < 1)) {
			throw ExceptionTools.argumentInvalid("deltaX, deltaY",
					"at least one delta must be > 1", null);
		}
		return result;
	}

	private double deltaX;

	private double deltaY;

	private boolean primaryX = true;

	protected boolean accept(PDAnnotation annot) {
		// only respect widget annotations
		return annot.isWidgetAnnotation();
	}

	@Override
	public String createFieldName(AnnotationDefinition annotationDefinition) {
		String definitionName = annotationDefinition.getFieldDefinition()
				.getFieldName();
		if (StringTools.isEmpty(definitionName)) {
			// Without a definition name there is no base for getNextFieldName, so no name is
			// created.
			return null;
		}
		PDAcroForm form = annotationDefinition.getDocument().getAcroForm();
		return getNextFieldName(form, definitionName);
	}

	@Override
	public Rectangle2D createRect(AnnotationDefinition annotationDefinition,
			PDPage page) {
		Rectangle2D newRect = createRect(annotationDefinition);
		alignPage(annotationDefinition, page, newRect);
		return detectCollision(annotationDefinition, page, newRect);
	}

	/**
	 * The given annotation rect collides with an existing widget. Calculate the
	 * next instance of newRect according to the given strategy.
	 * 
	 * @param annotationDefinition
	 * @param page
	 * @param startRect
	 * @return
	 */
	protected Rectangle2D detectCollision(
			AnnotationDefinition annotationDefinition, PDPage page,
			Rectangle2D startRect) {
		// The search works on a copy so that startRect keeps the original coordinates that
		// resetPrimary restores.
		Rectangle2D currentRect = (Rectangle2D) startRect.clone();
		List<PDAnnotation> annots = page.getAnnotations();
		if (annots == null) {
			return currentRect;
		}
		// Example with primaryX, deltaX 50, deltaY -30, a crop box 300 wide and a rectangle 100
		// wide at x 100: repeated collisions move x to 150, then 200, then 250, which leaves the
		// box. x then returns to 100, y drops by 30, and the loop checks again, shifting along x
		// first.
		while (detectCollision(annots, currentRect)) {
			if (shiftPrimary(startRect, currentRect)
					&& !outOfPageScope(page, currentRect)) {
				continue;
			} else {
				// The primary shift failed or left the page, so the primary coordinate goes back
				// to its start before the secondary step.
				resetPrimary(startRect, currentRect);
			}
			// If the secondary step is disabled or leaves the page, there is no free spot, and an
			// empty rectangle at the origin is returned.
			if (shiftSecondary(startRect, currentRect)
					&& !outOfPageScope(page, currentRect)) {
				continue;
			} else {
				// not found
				return new Rectangle2D.Double(0, 0, 0, 0);
			}
		}
		return currentRect;
	}

	/**
	 * @param annots
	 * @param newRect
	 * @return true - collision
	 */
	protected boolean detectCollision(List<PDAnnotation> annots,
			Rectangle2D newRect) {
		for (PDAnnotation annot : annots) {
			// Only annotations passing accept count, so non-widget annotations may overlap the new
			// rectangle.
			if (accept(annot) && detectCollision(annot, newRect)) {
				return true;
			}
		}
		return false;
	}

	protected boolean detectCollision(PDAnnotation annot, Rectangle2D newRect) {
		// Rectangle2D.intersects needs overlapping interiors, so rectangles that only share an
		// edge do not collide.
		return annot.getRectangle().toRectangle().intersects(newRect);
	}

	public double getDeltaX() {
		return deltaX;
	}

	public double getDeltaY() {
		return deltaY;
	}

	public boolean isPrimaryX() {
		return primaryX;
	}

	protected boolean outOfPageScope(PDPage page, Rectangle2D currentRect) {
		Rectangle2D pageRect = page.getCropBox().toNormalizedRectangle();
		// The rectangle must lie fully inside the normalized crop box; a partial overlap counts as
		// out of scope.
		return !pageRect.contains(currentRect);
	}

	protected void resetPrimary(Rectangle2D startRect, Rectangle2D currentRect) {
		if (isPrimaryX()) {
			currentRect.setRect(startRect.getX(), currentRect.getY(),
					currentRect.getWidth(), currentRect.getHeight());
		} else {
			currentRect.setRect(currentRect.getX(), startRect.getY(),
					currentRect.getWidth(), currentRect.getHeight());
		}
	}

	public void setDeltaX(double deltaX) {
		this.deltaX = deltaX;
	}

	public void setDeltaY(double deltaY) {
		this.deltaY = deltaY;
	}

	public void setPrimaryX(boolean primaryX) {
		this.primaryX = primaryX;
	}

	protected boolean shiftPrimary(Rectangle2D startRect, Rectangle2D currentRect) {
		if (isPrimaryX()) {
			// Returning false here, without moving, tells detectCollision to try the other axis
			// instead.
			if ((getDeltaX() > -1) && (getDeltaX() < 1)) {
				return false;
			}
			currentRect.setRect(currentRect.getX() + getDeltaX(),
					currentRect.getY(), currentRect.getWidth(),
					currentRect.getHeight());
		} else {
			if ((getDeltaY() > -1) && (getDeltaY() < 1)) {
				return false;
			}
			currentRect.setRect(currentRect.getX(), currentRect.getY()
					+ getDeltaY(), currentRect.getWidth(),
					currentRect.getHeight());
		}
		return true;
	}

	protected boolean shiftSecondary(Rectangle2D startRect,
			Rectangle2D currentRect) {
		if (isPrimaryX()) {
			if ((getDeltaY() > -1) && (getDeltaY() < 1)) {
				return false;
			}
			currentRect.setRect(currentRect.getX(), currentRect.getY()
					+ getDeltaY(), currentRect.getWidth(),
					currentRect.getHeight());
		} else {
			if ((getDeltaX() > -1) && (getDeltaX() < 1)) {
				return false;
			}
			currentRect.setRect(currentRect.getX() + getDeltaX(),
					currentRect.getY(), currentRect.getWidth(),
					currentRect.getHeight());
		}
		return true;
	}

}
