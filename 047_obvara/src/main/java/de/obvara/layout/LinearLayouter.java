/*
 * Places components one after another along one axis inside a bounding box and collects them in a
 * LayoutContainer whose bounds track the occupied strip. resetContainer anchors the container at
 * the box edge where the direction starts; each add puts the component just past the container's
 * current edge, and the container grows to include it. Fit is checked against the box extent
 * unless the border policy is GROW, in which case the box itself is enlarged.
 * createRemainingLayouter hands the unused part of the box to a new layouter with the same
 * settings.
 */
package de.obvara.layout;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

public class LinearLayouter extends RectLayouter {

	private int axis;

	private int direction;

	private int borderPolicy;

	private LayoutContainer layoutContainer;

	public LinearLayouter(Rectangle2D theBox) {
		this(theBox, new LayoutContainer());
	}

	/**
	 * The container is positioned only after the axis, direction and policy defaults are set,
	 * since resetContainer reads them.
	 */
	public LinearLayouter(Rectangle2D theBox, LayoutContainer theLayout) {
		super(theBox);
		axis = CAxis.X;
		direction = CDirection.ASCENDING;
		borderPolicy = CBorderPolicy.FIX;
		setLayoutContainer(theLayout);
		resetContainer();
	}

	public List add(ILayoutComponent component, boolean force) {
		float origPosition = 0;
		float offset = 0;
		float size = 0;
		// Any axis value other than HORIZONTAL takes the vertical branch. Example: an empty
		// container anchored at box maxX 100 with descending direction places a component of width
		// 30 at x 70.
		if (axis == CAxis.HORIZONTAL) {
			size = component.getWidth();
			if (CDirection.isDescending(getDirection())) {
				offset = getLayoutContainer().getMinX() - component.getWidth();
			} else {
				offset = getLayoutContainer().getMaxX();
			}
			// do not move on vertical axis
			origPosition = getLayoutContainer().getMinY();
		} else {
			size = component.getHeight();
			// do not move on horizontal axis
			offset = getLayoutContainer().getMinX();
			if (CDirection.isDescending(getDirection())) {
				origPosition = getLayoutContainer().getMinY()
						- component.getHeight();
			} else {
				origPosition = getLayoutContainer().getMaxY();
			}
		}

		// Example: box width 100, container width 80, component width 30 gives 110 > 100, so the
		// component does not fit.
		boolean layoutable = isLayoutable(size);
		if (!layoutable && !force)
		// child will not fit into this layout
		// metrics do not fit, and we may not force
		{
			// A rejected component is returned in a one-element list so the caller can place it
			// elsewhere.
			List returnValue = new ArrayList();
			returnValue.add(component);
			return returnValue;
		} else {
			// compute new position as new 2D Offset
			component.moveTo(offset, origPosition);
			getLayoutContainer().add(component);
			// grow the bounding box to the container
			if (getBorderPolicy() == CBorderPolicy.GROW) {
				// getBoundingBox returns the layouter's own rectangle, so Rectangle2D.add enlarges
				// it in place to cover both container corners.
				getBoundingBox().add(getLayoutContainer().getMaxX(),
						getLayoutContainer().getMaxY());
				getBoundingBox().add(getLayoutContainer().getMinX(),
						getLayoutContainer().getMinY());
			}

			// null if the component fit, an empty list if it was forced in
			return layoutable ? (List) null : new ArrayList();
		}
	}

	public List close() {
		return null;
	}

	/**
	 * Cuts the occupied extent off the start side of the box. Example: box x 0, width 100,
	 * container width 40, ascending gives x 40, width 60; descending keeps x 0, width 60.
	 */
	public LinearLayouter createRemainingLayouter() {

		double xMin = getBoundingBox().getMinX();
		double yMin = getBoundingBox().getMinY();
		double width = getBoundingBox().getWidth();
		double height = getBoundingBox().getHeight();
		Rectangle2D.Double remainingBox;
		if (axis == CAxis.HORIZONTAL) {
			if (CDirection.isDescending(getDirection())) {
				remainingBox = new Rectangle2D.Double(xMin, yMin, width
						- getLinearPosition(), height);
			} else {
				remainingBox = new Rectangle2D.Double(xMin
						+ getLinearPosition(), yMin, width
						- getLinearPosition(), height);
			}
		} else {
			if (CDirection.isDescending(getDirection())) {
				remainingBox = new Rectangle2D.Double(xMin, yMin, width, height
						- getLinearPosition());
			} else {
				remainingBox = new Rectangle2D.Double(xMin, yMin
						+ getLinearPosition(), width, height
						- getLinearPosition());
			}
		}
		// The new layouter starts with an empty container, and each setter below anchors it again.
		LinearLayouter layouter = new LinearLayouter(remainingBox);
		layouter.setAxis(getAxis());
		layouter.setDirection(getDirection());
		layouter.setBorderPolicy(getBorderPolicy());
		return layouter;
	}

	public int getAxis() {
		return axis;
	}

	public int getBorderPolicy() {
		return borderPolicy;
	}

	public int getDirection() {
		return direction;
	}

	public LayoutContainer getLayoutContainer() {
		return layoutContainer;
	}

	/*
	 * The extent of the laid out components along the main axis.
	 */
	protected float getLinearPosition() {
		return (axis == CAxis.HORIZONTAL) ? getLayoutContainer().getWidth()
				: getLayoutContainer().getHeight();
	}

	/**
	 * Box extent along the main axis, the limit used by isLayoutable.
	 */
	protected float getMax() {
		return (float) ((axis == CAxis.HORIZONTAL) ? getBoundingBox()
				.getWidth() : getBoundingBox().getHeight());
	}

	/**
	 * GROW always fits because add then enlarges the box.
	 */
	protected boolean isLayoutable(float extent) {
		return (getBorderPolicy() == CBorderPolicy.GROW) ? true
				: getLinearPosition() + extent <= getMax();
	}

	public void removeLast() {
		if (getLayoutContainer().size() == 0) {
			return;
		}
		// children() returns a copy, so its last entry is the most recently added component.
		ILayoutComponent[] children = getLayoutContainer().children();
		ILayoutComponent component = children[children.length - 1];
		getLayoutContainer().remove(component);
		// An emptied container starts again at the edge of the box.
		if (getLayoutContainer().size() == 0) {
			resetContainer();
		}
	}

	protected void reset() {
		super.reset();
		setLayoutContainer(new LayoutContainer());
		resetContainer();
	}

	/**
	 * In descending mode the container's current size is subtracted so its far edge meets the
	 * box's max edge; an empty container sits exactly on that edge.
	 */
	protected void resetContainer() {
		float xMin = (float) getBoundingBox().getMinX();
		float yMin = (float) getBoundingBox().getMinY();
		float xMax = (float) getBoundingBox().getMaxX();
		float yMax = (float) getBoundingBox().getMaxY();
		float width = getLayoutContainer().getWidth();
		float height = getLayoutContainer().getHeight();
		if (axis == CAxis.HORIZONTAL) {
			if (CDirection.isDescending(getDirection())) {
				// LayoutContainer.moveTo moves all children with the container.
				getLayoutContainer().moveTo(xMax - width, yMin);
			} else {
				getLayoutContainer().moveTo(xMin, yMin);
			}
		} else {
			if (CDirection.isDescending(getDirection())) {
				getLayoutContainer().moveTo(xMin, yMax - height);
			} else {
				getLayoutContainer().moveTo(xMin, yMin);
			}
		}
	}

	/**
	 * Each setter anchors the container again, since the start edge depends on axis, direction and
	 * policy.
	 */
	public void setAxis(int newAxis) {
		axis = newAxis;
		resetContainer();
	}

	public void setBorderPolicy(int newValue) {
		borderPolicy = newValue;
		resetContainer();
	}

	public void setDirection(int newDirection) {
		direction = newDirection;
		resetContainer();
	}

	protected void setLayoutContainer(LayoutContainer newLayoutContainer) {
		layoutContainer = newLayoutContainer;
	}
}
