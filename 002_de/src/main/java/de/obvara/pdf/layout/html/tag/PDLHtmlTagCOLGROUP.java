/*
 * Numbers the col tags inside it and passes them the table of its parent table tag.
 */
package de.obvara.pdf.layout.html.tag;

import de.obvara.html.IHtmlTag;
import de.obvara.pdf.layout.html.model.Table;
import de.obvara.pdf.layout.html.parser.PDLHtmlHandler;
import de.obvara.pdf.layout.html.parser.PDLHtmlTag;

public class PDLHtmlTagCOLGROUP extends PDLHtmlTag {

	private int index = -1;

	protected PDLHtmlTagCOLGROUP(PDLHtmlHandler handler, PDLHtmlTag parent,
			IHtmlTag tag) {
		super(handler, parent, tag, parent.getHtmlElement());
	}

	/**
	 * Pre-increments behind the columns an earlier group defined, so the first column gets index 0.
	 */
	protected int getNextIndex() {
		// Example: the first group on an empty table gives max(-1,-1)+1 = 0; with three columns
		// already defined it gives max(-1,2)+1 = 3.
		index = Math.max(index, getTable().getColumns().size() - 1);
		index++;
		return index;
	}

	protected Table getTable() {
		return ((PDLHtmlTagTABLE) getParent()).getTable();
	}
}
