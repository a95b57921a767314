/*
 * Table tag that keeps header and footer rows in lists of their own, apart from the body. Header
 * rows are laid out when a THEAD child closes and again on every overflow replay. Footer rows are
 * laid out when the table ends. Attributes and the width style go onto the table model when it
 * starts.
 */
package de.obvara.pdf.layout.html.tag;

import de.obvara.html.IHtmlTag;
import de.obvara.html.IHtmlTagImpl;
import de.obvara.pdf.layout.html.model.PDLTableRow;
import de.obvara.pdf.layout.html.model.Table;
import de.obvara.pdf.layout.html.parser.PDLHtmlHandler;
import de.obvara.pdf.layout.html.parser.PDLHtmlTag;
import de.obvara.pdf.layout.parser.PDLParseException;

import java.util.ArrayList;
import java.util.List;

public class PDLHtmlTagTABLE extends PDLHtmlTagTabular {

	/**
	 * Untyped lists of PDLTableRow, kept in the order the sections added them.
	 */
	private List footer = new ArrayList();
	private List header = new ArrayList();

	protected PDLHtmlTagTABLE(PDLHtmlHandler pdlParser, PDLHtmlTag parent,
			IHtmlTag htmlTag) {
		super(pdlParser, parent, htmlTag);
	}

	protected void addFooterRow(PDLTableRow row) throws PDLParseException {
		footer.add(row);
	}

	protected void addHeaderRow(PDLTableRow row) throws PDLParseException {
		header.add(row);
	}

	@Override
	protected void basicEnded() throws PDLParseException {
		layoutFooter();
	}

	@Override
	protected void basicReplayOverflow(List pages) throws PDLParseException {
		// Replaying an overflow lays out the collected header rows again.
		layoutHeader();
	}

	@Override
	public void end(IHtmlTagImpl tag) throws PDLParseException {
		super.end(tag);
		// Runs after the base end handling, so the rows the THEAD added by then are laid out in
		// one go.
		if (tag instanceof PDLHtmlTagTHEAD) {
			layoutHeader();
		}
	}

	protected void layoutFooter() throws PDLParseException {
		layoutRows(footer);
	}

	protected void layoutHeader() throws PDLParseException {
		layoutRows(header);
	}

	@Override
	protected void startedCustomizeTable(Table table) {
		table.defineBgColor(getHtmlTag().getAttribute("bgcolor"));
		table.defineBorder(getHtmlTag().getAttribute("border"));
		table.defineCellspacing(getHtmlTag().getAttribute("cellspacing"));
		table.defineCellpadding(getHtmlTag().getAttribute("cellpadding"));
		String width = getHtmlTag().getAttribute("width");
		// The width attribute takes priority, and the CSS width property is used only when it is
		// absent. For example, width="50%" overrides style width:200px.
		if (width == null) {
			width = getStyle().getPropertyValue("width");
		}
		table.defineWidth(width);
	}

}
