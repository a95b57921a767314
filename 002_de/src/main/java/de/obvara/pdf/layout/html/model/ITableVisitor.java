/*
 * Visitor over the table model with one callback per node kind (table, body, header, footer, row,
 * cell); each returns an arbitrary result and may throw any exception.
 */
package de.obvara.pdf.layout.html.model;

/**
 * A visitor on a table structure.
 * 
 */
public interface ITableVisitor {

	public Object visitFromTable(Table table) throws Exception;

	public Object visitFromTableBody(TableBody tableBody) throws Exception;

	public Object visitFromTableCell(TableCell tableCell) throws Exception;

	public Object visitFromTableFooter(TableFooter tableFooter)
			throws Exception;

	public Object visitFromTableHeader(TableHeader tableHeader)
			throws Exception;

	public Object visitFromTableRow(TableRow tableRow) throws Exception;
}
