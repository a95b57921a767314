/*
 * Sizes table columns from the text length of their cells by visiting the header, body and footer
 * rows, and then each cell in turn. Widths only ever grow. A cell's new content width is passed
 * through TableCell.setContentWidth to the first column it spans, so the widest text seen in any
 * row wins.
 */
package de.obvara.pdf.layout.html.model;

import java.util.List;

/*
 * A very simple layouter that sizes cells by the length of their text.
 */
public class SimpleTableLayouter implements ITableVisitor {

	@Override
	public Object visitFromTable(Table table) throws Exception {
		// Every segment has to be visited, because a column's width must fit the text of header
		// and footer cells as well as body cells.
		table.getHeader().accept(this);
		table.getBody().accept(this);
		table.getFooter().accept(this);
		return null;
	}

	@Override
	public Object visitFromTableBody(TableBody tableBody) throws Exception {
		for (TableRow row : (List<TableRow>) tableBody.getRows()) {
			row.accept(this);
		}
		return null;
	}

	@Override
	public Object visitFromTableCell(TableCell tableCell) throws Exception {
		// take the contents width
		String content = tableCell.toString();
		// The width compared is the sum of the content widths of all columns the cell spans; for
		// example, spanned widths 3 and 2 give 5.
		int wi = (int) tableCell.getColumnContentWidth();
		// Text of length 7 against a spanned content width of 5 raises the cell to 7, while
		// shorter text leaves it unchanged, so repeated passes never shrink a column.
		if (wi < content.length()) {
			tableCell.setContentWidth(content.length());
		}
		return null;
	}

	@Override
	public Object visitFromTableFooter(TableFooter tableHeader) throws Exception {
		for (TableRow row : (List<TableRow>) tableHeader.getRows()) {
			row.accept(this);
		}
		return null;
	}

	@Override
	public Object visitFromTableHeader(TableHeader tableHeader) throws Exception {
		for (TableRow row : (List<TableRow>) tableHeader.getRows()) {
			row.accept(this);
		}
		return null;
	}

	@Override
	public Object visitFromTableRow(TableRow tableRow) throws Exception {
		for (TableCell cell : (List<TableCell>) tableRow.getCells()) {
			cell.accept(this);
		}
		return null;
	}
}
