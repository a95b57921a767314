package de.obvara.pdf.app.page;

import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.pd.PDPage;
import de.obvara.tools.number.NumberParser;
import de.obvara.tools.range.IRangeContext;
import de.obvara.tools.string.StringTools;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

/**
 * Selects pages by a range specifier: "all", "first", "last", "current" or a list of zero based
 * page numbers and ranges (for example "0,2-4").
 */
public class MultiPageSelector extends PageSelector {

	/**
	 * constant for a page range that matches all pages at runtime
	 */
	public static final String VALUE_PAGERANGE_ALL = "all"; //$NON-NLS-1$

	/**
	 * the page range used when none is specified
	 */
	public static final String DEFAULT_PAGERANGE = VALUE_PAGERANGE_ALL;

	/**
	 * constant for a page range that matches the current page at runtime
	 */
	public static final String VALUE_PAGERANGE_CURRENT = "current"; //$NON-NLS-1$

	/**
	 * constant for a page range that is used to specify page numbers
	 */
	public static final String VALUE_PAGERANGE_CUSTOM = "custom"; //$NON-NLS-1$

	/**
	 * constant for a page range that matches the first page at runtime
	 */
	public static final String VALUE_PAGERANGE_FIRST = "first"; //$NON-NLS-1$

	/**
	 * constant for a page range that matches the last page at runtime
	 */
	public static final String VALUE_PAGERANGE_LAST = "last"; //$NON-NLS-1$

	private String pageRange;

	private IRangeContext rangeContext;

	public MultiPageSelector() {
		super();
		// The two-argument constructor may still set null, which createList treats as "all".
		this.pageRange = DEFAULT_PAGERANGE;
	}

	public MultiPageSelector(String pageRange, IRangeContext context) {
		super();
		setPageRange(pageRange);
		setRangeContext(context);
	}

	/**
	 * The raw specifier.
	 */
	@Override
	public String asString() {
		// May return null when the range was set to null.
		return pageRange;
	}

	protected List<PDPage> createList(PDDocument doc) {
		List<PDPage> list = new ArrayList<>();
		// A null range selects all pages.
		String range = pageRange == null ? DEFAULT_PAGERANGE : pageRange;
		// A numeric specifier is read as zero based indices in the given order. "0,2-4" on a three
		// page document yields pages 0 and 2, and a repeated index yields its page again.
		if (StringTools.isNumeric(range)) {
			// zero based indices; indices outside the document are skipped
			int size = doc.getPageTree().getCount();
			try {
				List indices = NumberParser.parseInteger(range.trim());
				for (Iterator it = indices.iterator(); it.hasNext();) {
					int index = ((Number) it.next()).intValue();
					if (index >= 0 && index < size) {
						PDPage page = doc.getPageTree().getPageAt(index);
						if (page != null) {
							list.add(page);
						}
					}
				}
			} catch (IOException e) {
				// a malformed range yields the pages collected so far
			}
			return list;
		}
		// The keywords are case sensitive: "First" matches none of them and selects all pages.
		if (range.equals(VALUE_PAGERANGE_FIRST)) {
			// An empty document yields an empty list for every keyword.
			addIfNotNull(list, doc.getPageTree().getFirstPage());
			return list;
		}
		if (range.equals(VALUE_PAGERANGE_LAST)) {
			addIfNotNull(list, doc.getPageTree().getLastPage());
			return list;
		}
		if (range.equals(VALUE_PAGERANGE_CURRENT)) {
			// without a context, or with an index that has no page, the first page is used
			PDPage page = null;
			if (getRangeContext() != null) {
				// The current index is zero based, like the numeric indices.
				int current = getRangeContext().getCurrent();
				if (current >= 0 && current < doc.getPageTree().getCount()) {
					page = doc.getPageTree().getPageAt(current);
				}
			}
			if (page == null) {
				page = doc.getPageTree().getFirstPage();
			}
			addIfNotNull(list, page);
			return list;
		}
		// "all" and anything unknown select all pages
		PDPage page = doc.getPageTree().getFirstPage();
		while (page != null) {
			list.add(page);
			page = page.getNextPage();
		}
		return list;
	}

	private void addIfNotNull(List<PDPage> list, PDPage page) {
		if (page != null) {
			list.add(page);
		}
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof MultiPageSelector)) {
			return false;
		}
		// Only pageRange counts, so selectors with different contexts are equal. A null range and
		// "all" select the same pages but are not equal.
		return Objects.equals(pageRange, ((MultiPageSelector) obj).pageRange);
	}

	public String getPageRange() {
		return pageRange;
	}

	@Override
	public Iterator<PDPage> getPages(PDDocument doc) {
		// The list is rebuilt on every call, so it reflects the document as it is then.
		return createList(doc).iterator();
	}

	public IRangeContext getRangeContext() {
		return rangeContext;
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(pageRange);
	}

	public void setPageRange(String pageRange) {
		this.pageRange = pageRange;
	}

	public void setRangeContext(IRangeContext rangeContext) {
		this.rangeContext = rangeContext;
	}
}
