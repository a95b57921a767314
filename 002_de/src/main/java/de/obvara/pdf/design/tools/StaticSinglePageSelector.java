package de.obvara.pdf.design.tools;

import de.obvara.pdf.pd.PDDocument;
import de.obvara.tools.collection.SingleObjectIterator;

import java.util.Iterator;

/**
 * A static selector of a single page specified by its index.
 * 
 *
 */
public class StaticSinglePageSelector extends PageSelector {

	/**
	 * The target page index
	 */
	private int pageIndex;

	/**
	 * @param pageIndex
	 */
	public StaticSinglePageSelector(int pageIndex) {
		super();
		setPageIndex(pageIndex);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * de.obvara.pdf.design.tools.PageSelector#asString()
	 */
	public String asString() {
		// The plain zero-based index, with no keyword form.
		return "" + pageIndex;
	}

	/*
	 * @see Object#equals(Object)
	 */
	public boolean equals(Object obj) {
		// Identity check first; otherwise two selectors are equal exactly when their page indices
		// match.
		if (super.equals(obj)) {
			return true;
		}
		if (obj instanceof StaticSinglePageSelector) {
			StaticSinglePageSelector other = (StaticSinglePageSelector) obj;
			if (getPageIndex() != other.getPageIndex()) {
				return false;
			}
			return true;
		}
		return false;
	}

	/**
	 * @return the pageIndex
	 */
	public int getPageIndex() {
		return pageIndex;
	}

	@Override
	public Iterator getPages(PDDocument page) {
		return new SingleObjectIterator(page.getPageTree().getPageAt(
				getPageIndex()));
	}

	/**
	 * @param pageIndex
	 *            the pageIndex to set
	 */
	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

}
