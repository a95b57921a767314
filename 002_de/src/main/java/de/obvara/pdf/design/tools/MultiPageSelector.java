package de.obvara.pdf.design.tools;

import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.pd.PDPage;
import de.obvara.tools.number.NumberParser;
import de.obvara.tools.range.IRangeContext;
import de.obvara.tools.string.StringTools;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Support for selection of a multi page range.
 * 
 *
 */
public class MultiPageSelector extends PageSelector {

	/**
	 * constant for a page range that matches all pages at runtime
	 */
	public static final String VALUE_PAGERANGE_ALL = "all";

	/**
	 * the page range used when none is specified
	 */
	public static final String DEFAULT_PAGERANGE = "all";

	/**
	 * constant for a page range that matches the current page at runtime
	 */
	public static final String VALUE_PAGERANGE_CURRENT = "current";

	/**
	 * constant for a page range that is used to specify page numbers
	 */
	public static final String VALUE_PAGERANGE_CUSTOM = "custom";

	/**
	 * constant for a page range that matches the first page at runtime
	 */
	public static final String VALUE_PAGERANGE_FIRST = "first";

	/**
	 * constant for a page range that matches the last page at runtime
	 */
	public static final String VALUE_PAGERANGE_LAST = "last";

	/**
	 * the page range specifier
	 */
	private String pageRange;

	/**
	 * The context to use for the dynamic default range evaluation
	 */
	private IRangeContext rangeContext;

	public MultiPageSelector() {
		super();
		this.pageRange = DEFAULT_PAGERANGE;
	}

	/**
	 * @param pageRange
	 * @param context
	 */
	public MultiPageSelector(String pageRange, IRangeContext context) {
		super();
		setPageRange(pageRange);
		setRangeContext(context);
	}

	/**
	 * Returns the raw specifier, so a selector can be rebuilt from this string.
	 */
	public String asString() {
		return pageRange;
	}

	/**
	 * The list of target pdf pages matching the receiver definition for the
	 * current document at runtime.
	 * 
	 * @return
	 */
	protected List createList(PDDocument page) {
		List list = new ArrayList();
		// A numeric range is parsed into zero-based indices; indices outside 0..count-1 are
		// skipped, and a parse failure yields the pages collected so far.
		if (StringTools.isNumeric(pageRange)) {
			int size = page.getPageTree().getCount();
			try {
				List indices = NumberParser.parseInteger(pageRange.trim());
				Iterator it = indices.iterator();
				while (it.hasNext()) {
					Number object = (Number) it.next();
					int index = object.intValue();
					if ((index >= 0) && (index < size)) {
						PDPage pdPage = page.getPageTree().getPageAt(index);
						if (pdPage != null) {
							list.add(pdPage);
						}
					}
				}
			} catch (IOException e) {
				// currently nothing//
			}
			return list;
		}
		// Keyword matching is case sensitive and untrimmed, so "All" or " all" falls through to
		// the all-pages fallback below.
		if (pageRange.equals(VALUE_PAGERANGE_ALL)) {
			PDPage pdPage = page.getPageTree().getFirstPage();
			while (pdPage != null) {
				list.add(pdPage);
				pdPage = pdPage.getNextPage();
			}
			return list;
		}
		if (pageRange.equals(VALUE_PAGERANGE_FIRST)) {
			PDPage pdPage = page.getPageTree().getFirstPage();
			if (pdPage != null) {
				list.add(pdPage);
			}
			return list;
		}
		if (pageRange.equals(VALUE_PAGERANGE_LAST)) {
			PDPage pdPage = page.getPageTree().getLastPage();
			if (pdPage != null) {
				list.add(pdPage);
			}
			return list;
		}
		// Without a range context "current" means the first page; an index with no page there also
		// falls back to the first page.
		if (pageRange.equals(VALUE_PAGERANGE_CURRENT)) {
			if (getRangeContext() == null) {
				PDPage pdPage = page.getPageTree().getFirstPage();
				if (pdPage != null) {
					list.add(pdPage);
				}
				return list;
			}
			PDPage pdPage = page.getPageTree().getPageAt(
					getRangeContext().getCurrent());
			if (pdPage == null) {
				pdPage = page.getPageTree().getFirstPage();
			}
			if (pdPage != null) {
				list.add(pdPage);
			}
			return list;
		}
		// fall back to the "all" strategy
		PDPage pdPage = page.getPageTree().getFirstPage();
		while (pdPage != null) {
			list.add(pdPage);
			pdPage = pdPage.getNextPage();
		}
		return list;
	}

	/**
	 * @return the pageRange
	 */
	public String getPageRange() {
		return pageRange;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.obvara.pdf.design.tools.PageSelector#getPages(de.obvara.pdf.pd.PDDocument)
	 */
	public Iterator getPages(PDDocument page) {
		return createList(page).iterator();
	}

	/**
	 * @return the rangeContext
	 */
	public IRangeContext getRangeContext() {
		return rangeContext;
	}

	/**
	 * @param pageRange
	 *            the pageRange to set
	 */
	public void setPageRange(String pageRange) {
		this.pageRange = pageRange;
	}

	/**
	 * @param rangeContext
	 *            the rangeContext to set
	 */
	public void setRangeContext(IRangeContext rangeContext) {
		this.rangeContext = rangeContext;
	}

}
