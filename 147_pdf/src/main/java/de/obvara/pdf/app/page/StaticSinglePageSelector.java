package de.obvara.pdf.app.page;

import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.pd.PDPage;

import java.util.Collections;
import java.util.Iterator;

/**
 * Selects a single page by its zero based index.
 */
public class StaticSinglePageSelector extends PageSelector {

	private int pageIndex;

	public StaticSinglePageSelector(int pageIndex) {
		super();
		setPageIndex(pageIndex);
	}

	/**
	 * The plain zero based index.
	 */
	@Override
	public String asString() {
		return String.valueOf(pageIndex);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj instanceof StaticSinglePageSelector) {
			return getPageIndex() == ((StaticSinglePageSelector) obj).getPageIndex();
		}
		return false;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	/**
	 * The page at the index, or no page when the index is out of range.
	 */
	@Override
	public Iterator<PDPage> getPages(PDDocument doc) {
		PDPage page = null;
		// A negative or too large index gives an empty iterator instead of an exception; getPageAt
		// is only asked for indexes inside the page count.
		if (pageIndex >= 0 && pageIndex < doc.getPageTree().getCount()) {
			page = doc.getPageTree().getPageAt(pageIndex);
		}
		if (page == null) {
			return Collections.emptyIterator();
		}
		return Collections.singletonList(page).iterator();
	}

	@Override
	public int hashCode() {
		// Consistent with equals, which compares only the index.
		return pageIndex;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}
}
