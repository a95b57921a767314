package de.obvara.pdf.layout.element;

import de.obvara.layout.ILayoutComponent;
import de.obvara.pdf.layout.pad.PDLTabSet;
import de.obvara.pdf.layout.pad.PDLTabStop;

import java.util.ArrayList;
import java.util.List;

/**
 * A tab. Its width reaches from the end of the previous element to the next tab stop of the tab
 * set (or the next multiple of {@link #DEFAULT_TABWIDTH} without one). For right and center
 * aligned stops the elements following the tab (up to the next control element) are collected
 * first, so the stop can be aligned with their width.
 */
public class PDLTab extends PDLElement {

	/**
	 * The distance of the default tab stops.
	 */
	public static final int DEFAULT_TABWIDTH = 36;

	/**
	 * The maximum number of trailing elements collected for an aligned stop.
	 */
	public static final int MAX_TRAILELEMENTS = 50;

	private float offset;

	private ILayoutComponent previousElement;

	private final PDLTabSet tabSet;

	private final List trailElements = new ArrayList();

	private boolean trailClosed = false;

	public PDLTab(PDLTabSet tabSet, float height) {
		super();
		this.tabSet = tabSet;
		setHeight(height);
	}

	/**
	 * Offer an element following the tab; false when the tab takes no more trailing elements,
	 * the element must then be laid out after the tab.
	 */
	public boolean addTrailElement(ILayoutComponent element) {
		// Once closed, the run stays closed until resetLayout.
		if (trailClosed) {
			return false;
		}
		PDLTabStop stop = findStop();
		// Left aligned or missing stops don't depend on the trailing width, so nothing is
		// collected. A further tab, a control element or a 51st element also ends the run.
		if (stop == null || stop.isLeftAligned() || trailElements.size() >= MAX_TRAILELEMENTS
				|| element instanceof PDLTab
				|| (element instanceof PDLElement && ((PDLElement) element).isControlElement())) {
			trailClosed = true;
			return false;
		}
		trailElements.add(element);
		return true;
	}

	protected PDLTabStop findStop() {
		if (tabSet == null) {
			return null;
		}
		// Stops are looked up relative to offset, in the tab set's own coordinates.
		return tabSet.findNext(getStartPosition() - offset);
	}

	public float getOffset() {
		return offset;
	}

	public ILayoutComponent getPreviousElement() {
		return previousElement;
	}

	/**
	 * Where the tab starts: the end of the previous element, else the offset.
	 */
	protected float getStartPosition() {
		if (previousElement == null) {
			return offset;
		}
		return previousElement.getMaxX();
	}

	public PDLTabSet getTabSet() {
		return tabSet;
	}

	public List getTrailElements() {
		return trailElements;
	}

	protected float getTrailWidth() {
		float width = 0;
		for (Object element : trailElements) {
			width += ((ILayoutComponent) element).getWidth();
		}
		return width;
	}

	/**
	 * The distance from the start position to the (aligned) stop; never negative.
	 */
	@Override
	public float getWidth() {
		float start = getStartPosition();
		PDLTabStop stop = findStop();
		float target;
		if (stop == null) {
			float relative = start - offset;
			// Always the next multiple strictly after the start: with offset 0, start 50 gives 72
			// (width 22) and start 72 gives 108.
			target = offset + ((int) (relative / DEFAULT_TABWIDTH) + 1) * DEFAULT_TABWIDTH;
		} else if (stop.isRightAligned()) {
			// Example: with a stop at 200 and trailing width 30, a right aligned run ends at 170
			// and a centered one is placed so the stop falls at its middle (185).
			target = offset + stop.getPosition() - getTrailWidth();
		} else if (stop.isCenterAligned()) {
			target = offset + stop.getPosition() - getTrailWidth() / 2;
		} else {
			target = offset + stop.getPosition();
		}
		// Trailing elements wider than the room before the stop give a width of 0, not a negative
		// one.
		return Math.max(0, target - start);
	}

	@Override
	public boolean isControlElement() {
		return true;
	}

	@Override
	public void resetLayout() {
		super.resetLayout();
		// Clears the collected run so it is gathered anew in the next layout pass.
		trailElements.clear();
		trailClosed = false;
	}

	/**
	 * The x position the tab stops are measured from.
	 */
	public void setOffset(float offset) {
		this.offset = offset;
	}

	public void setPreviousElement(ILayoutComponent previousElement) {
		this.previousElement = previousElement;
	}
}
