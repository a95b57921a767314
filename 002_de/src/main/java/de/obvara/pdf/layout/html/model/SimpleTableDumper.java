/*
 * Prints a plain-text grid of a table to standard out by walking it as a visitor, with the header
 * rows first, then the body rows, then the footer rows. Each row prints a dashed separator sized
 * from the table's column widths, and then its cells, each padded or cut to the width of the
 * columns it spans. No layout is computed here, so the column widths should already be set, for
 * example by a layouter pass, before the dump runs.
 */
package de.obvara.pdf.layout.html.model;

import java.util.List;

/*
 * Prints a simple text rendering of a table to standard out.
 */
public class SimpleTableDumper implements ITableVisitor {

	@Override
	public Object visitFromTable(Table table) throws Exception {
		// Header, body and footer are visited in this order, so the printed rows follow the
		// table's top-to-bottom order.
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
		StringBuilder b = new StringBuilder();
		b.append("| ");
		String content = tableCell.toString();
		// The fractional width is truncated to int; with width 5, "abcdefg" prints as "| abcde "
		// and "ab" prints as "| ab    ", so every cell takes width plus 3 characters.
		int wi = (int) tableCell.getColumnWidth();
		if (wi < content.length()) {
			// A width of zero or less prints no text at all, because substring would otherwise get
			// an empty or negative end.
			if (wi > 0) {
				b.append(content.substring(0, wi));
			}
		} else {
			b.append(content);
			for (int i = content.length(); i < wi; i++) {
				b.append(" ");
			}
		}
		b.append(" ");
		System.out.print(b.toString());
		// The returned string is the same text that was printed.
		return b.toString();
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
		// Each separator segment is "+-", one dash per unit of width, then "-", which is width
		// plus 3 characters and lines up with a one-column cell's "| text ".
		for (TableColumn col : (List<TableColumn>) tableRow.getSegment().getTable().getColumns()) {
			System.out.print("+-");
			int wi = (int) col.getWidth();
			for (int i = wi; i > 0; i--) {
				System.out.print("-");
			}
			System.out.print("-");
		}
		System.out.println("+");
		for (TableCell cell : (List<TableCell>) tableRow.getCells()) {
			cell.accept(this);
		}
		StringBuilder b = new StringBuilder();
		b.append("|");
		// Closes the row with "|" and ends the line.
		System.out.println(b.toString());
		return null;
	}
}
