package de.obvara.pdf.app.page;

import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.range.IRangeContext;

/**
 * Helpers for page selections.
 */
public class PageTools {

	/**
	 * The argument holding the page range specifier.
	 */
	public static final String ARG_PAGERANGE = "pageRange"; //$NON-NLS-1$

	/**
	 * A {@link MultiPageSelector} for the page range in <code>args</code>, or null when
	 * <code>args</code> has none.
	 */
	public static PageSelector getPageSelector(IArgs args, IRangeContext rangeContext) {
		// A missing argument gives null, not a selector over all pages, so callers must handle
		// null themselves.
		String pageRange = ArgTools.getString(args, ARG_PAGERANGE, null);
		if (pageRange == null) {
			return null;
		}
		return new MultiPageSelector(pageRange, rangeContext);
	}

	private PageTools() {
		// tools
	}
}
