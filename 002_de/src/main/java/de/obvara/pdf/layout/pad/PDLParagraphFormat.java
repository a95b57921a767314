package de.obvara.pdf.layout.pad;

import de.obvara.layout.CAlignment;

/**
 * A formatting definition for aligning paragraphs horizontally and vertically.
 * <p>
 * This is a helper class.
 */
public class PDLParagraphFormat {

	/**
	 * Defaults: left, top, and maxlines -1, which is handed on to the layouter as is.
	 */
	private int hAlignment = CAlignment.LEFT;
	private int maxlines = -1;
	private PDLTabSet tabSet;
	private int vAlignment = CAlignment.TOP;

	public PDLParagraphFormat() {
		super();
	}

	/**
	 * The tab set is shared, not copied, so changing its stops affects both formats.
	 */
	public PDLParagraphFormat copy() {
		PDLParagraphFormat copy = new PDLParagraphFormat();
		copy.setHAlignment(getHAlignment());
		copy.setVAlignment(getVAlignment());
		copy.setMaxlines(getMaxlines());
		copy.setTabSet(getTabSet());
		return copy;
	}

	/**
	 * @return Returns the hAlignment.
	 */
	public int getHAlignment() {
		return hAlignment;
	}

	/**
	 * @return Returns the maxlines.
	 */
	public int getMaxlines() {
		return maxlines;
	}

	/**
	 * @return Returns the tabSet.
	 */
	public PDLTabSet getTabSet() {
		return tabSet;
	}

	/**
	 * @return Returns the vAlignment.
	 */
	public int getVAlignment() {
		return vAlignment;
	}

	/**
	 * @param align
	 *            The hAlignment to set.
	 */
	public void setHAlignment(int align) {
		hAlignment = align;
	}

	/**
	 * Specifies the maximum number of lines that are formatted in this
	 * paragraph.
	 * 
	 * @param maxlines
	 *            The maxlines to set.
	 */
	public void setMaxlines(int maxlines) {
		this.maxlines = maxlines;
	}

	/**
	 * Specifies a pattern to place tab stops.
	 * 
	 * @param tabSet
	 *            The tabSet to set.
	 */
	public void setTabSet(PDLTabSet tabSet) {
		this.tabSet = tabSet;
	}

	/**
	 * Specifies the alignment for paragraph
	 * 
	 * @param align
	 *            The vAlignment to set.
	 */
	public void setVAlignment(int align) {
		vAlignment = align;
	}
}
