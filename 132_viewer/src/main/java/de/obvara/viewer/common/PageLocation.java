package de.obvara.viewer.common;

/**
 * A description for a location in the document. The location describes a
 * position on a page and must hold information on how to recalculate the view
 * rectangle if the total size changes. Thus the main parameters are:
 * <ul>
 * <li><code>pageIndex</code>: the page of the document</li>
 * <li><code>horizontalAnchor</code>: the position of the horizontal anchor:
 * left or right</li>
 * <li><code>horizontalPercentage</code>: the distance of the anchor to the page
 * anchor (<code>horizontalAnchor</code>) in percent</li>
 * <li><code>verticalAnchor</code>: the position of the vertical anchor: top or
 * bottom</li>
 * <li><code>verticalPercentage</code>: the distance of the anchor to the page
 * anchor (<code>verticalAnchor</code>) in percent</li>
 * </ul>
 * This is a candidate for an interface.
 * 
 */
public class PageLocation {
	/**
	 * START is the top or left edge of the page and END the bottom or right edge; the percentage
	 * is measured from the chosen anchor.
	 */
	public enum Anchor {
		START, END
	}

	private final Anchor horizontalAnchor;

	private final double horizontalPercentage;

	/**
	 * Not range checked; callers must ensure it is a valid page index.
	 */
	private final int pageIndex;

	private final Anchor verticalAnchor;

	private final double verticalPercentage;

	public PageLocation(int pageIndex, Anchor horizontalAnchor,
			double horizontalPercentage, Anchor verticalAnchor,
			double verticalPercentage) {
		super();
		// Percentages must lie in [0, 100); exactly 100 is rejected, so a position on the far edge
		// is expressed with the END anchor.
		if (horizontalPercentage < 0 || horizontalPercentage >= 100) {
			throw new IllegalArgumentException();
		}
		if (verticalPercentage < 0 || verticalPercentage >= 100) {
			throw new IllegalArgumentException();
		}
		// Instances are immutable, so a location can be shared and stored as the current location
		// safely.
		this.pageIndex = pageIndex;
		this.horizontalAnchor = horizontalAnchor;
		this.horizontalPercentage = horizontalPercentage;
		this.verticalAnchor = verticalAnchor;
		this.verticalPercentage = verticalPercentage;
	}

	public Anchor getHorizontalAnchor() {
		return horizontalAnchor;
	}

	public double getHorizontalPercentage() {
		return horizontalPercentage;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	public Anchor getVerticalAnchor() {
		return verticalAnchor;
	}

	public double getVerticalPercentage() {
		return verticalPercentage;
	}

}
