package de.obvara.layout;

import java.awt.geom.Rectangle2D;

/**
 * Moves a container along one axis so that it sits at the start, the middle or the end of a box.
 * With the GROW policy the box is first widened to the container, so a container larger than the
 * box is not moved beyond it.
 */
public class Aligner {

	private final Rectangle2D box;

	private final ILayoutContainer container;

	private int axis = CAxis.HORIZONTAL;

	private int borderPolicy = CBorderPolicy.FIX;

	private int alignment = CAlignment.UNDEFINED;

	public Aligner(Rectangle2D box, ILayoutContainer container) {
		super();
		this.box = box;
		this.container = container;
	}

	/**
	 * Moves the container to its place in the box. Horizontally LEFT is the start and RIGHT the
	 * end; vertically TOP is the maximum y and BOTTOM the minimum. JUSTIFY and UNDEFINED keep the
	 * start (left or top).
	 */
	public void align() {
		if (borderPolicy == CBorderPolicy.GROW) {
			// Rectangle2D.add widens the box object that was passed in, so the caller sees the
			// enlarged box afterwards.
			box.add(container.getBoundingBox());
		}
		if (axis == CAxis.HORIZONTAL) {
			float target;
			if (alignment == CAlignment.CENTER) {
				// A box from x 0 to 100 and a container 30 wide give target 35.
				target = (float) (box.getMinX() + (box.getWidth() - container
						.getWidth()) / 2);
			} else if (alignment == CAlignment.RIGHT
					|| alignment == CAlignment.BOTTOM) {
				// On the horizontal axis RIGHT and BOTTOM both mean the end of the box.
				target = (float) box.getMaxX() - container.getWidth();
			} else {
				target = (float) box.getMinX();
			}
			// The container is moved by the difference, so its children move along with it.
			container.move(target - container.getMinX(), 0);
		} else {
			float target;
			if (alignment == CAlignment.CENTER) {
				target = (float) (box.getMinY() + (box.getHeight() - container
						.getHeight()) / 2);
			} else if (alignment == CAlignment.BOTTOM
					|| alignment == CAlignment.RIGHT) {
				// y grows upwards, so BOTTOM (and RIGHT) sit at the minimum y.
				target = (float) box.getMinY();
			} else {
				// TOP, JUSTIFY and UNDEFINED sit at the top: a box from y 0 to 200 and a container
				// 50 high give minimum y 150.
				target = (float) box.getMaxY() - container.getHeight();
			}
			container.move(0, target - container.getMinY());
		}
	}

	public void setAlignment(int alignment) {
		this.alignment = alignment;
	}

	public void setAxis(int axis) {
		this.axis = axis;
	}

	public void setBorderPolicy(int borderPolicy) {
		this.borderPolicy = borderPolicy;
	}
}
