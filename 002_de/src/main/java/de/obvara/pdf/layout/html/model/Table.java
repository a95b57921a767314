/*
 * Root of the table model: it owns the header, body and footer segments and the ordered column
 * list, and it holds the cellpadding and cellspacing settings. Rows register themselves with a
 * segment, and cells claim columns through getColumn, which adds columns on demand. The table's
 * width is the sum of its column widths, through the functor set in the constructor. Its content
 * height is the sum of all row heights. Cells share the two cell extensions built lazily here, and
 * those take their padding and spacing from this table.
 */
package de.obvara.pdf.layout.html.model;

import java.util.ArrayList;
import java.util.List;

public class Table extends TableElement {

	private Extension cellHorizontalExtension;
	private Extension cellVerticalExtension;
	private List columns = new ArrayList();
	/**
	 * Each segment constructor also calls back the matching setter with itself, so these fields
	 * refer to the same objects the initializers create.
	 */
	private TableBody body = new TableBody(this);
	private TableFooter footer = new TableFooter(this);
	private TableHeader header = new TableHeader(this);

	/**
	 * NaN marks the value as unset; it is also what defineCellpadding and defineCellspacing store
	 * for blank, "#DEFAULT" or unparsable input.
	 */
	private float cellpadding = Float.NaN;

	private float cellspacing = Float.NaN;

	public Table(HtmlElement parent) {
		super(parent);
		// The table's width is derived from its columns, not from its content.
		getHorizontalExtension().setExtensionFunctor(TableColumnsWidthFunctor.UNIQUE);
		// At construction cellspacing is still unset, so this uses the 2.0 fallback from
		// getCellspacing.
		getHorizontalExtension().setLowerPadding(getCellspacing());
		getVerticalExtension().setLowerPadding(getCellspacing());
	}

	@Override
	public Object accept(ITableVisitor visitor) throws Exception {
		return visitor.visitFromTable(this);
	}

	/**
	 * A null argument leaves the current value untouched, whereas "4" stores 4.0 and "abc" stores
	 * NaN; unlike setCellspacing, no extension is updated here.
	 */
	public void defineCellpadding(String s) {
		if (s == null)
			return;
		if (s.trim().length() == 0 || s.equals("#DEFAULT"))
			setCellpadding(Float.NaN);
		else {
			try {
				setCellpadding(Float.parseFloat(s));
			} catch (NumberFormatException e) {
				setCellpadding(Float.NaN);
			}
		}

	}

	public void defineCellspacing(String s) {
		if (s == null)
			return;
		if (s.trim().length() == 0 || s.equals("#DEFAULT"))
			setCellspacing(Float.NaN);
		else {
			try {
				setCellspacing(Float.parseFloat(s));
			} catch (NumberFormatException e) {
				setCellspacing(Float.NaN);
			}
		}
	}

	public TableBody getBody() {
		return body;
	}

	/**
	 * Built once on first call, so padding and spacing are read at that moment; later setter calls
	 * do not change an extension that already exists, and TableCell's constructor makes that first
	 * call.
	 */
	public Extension getCellHorizontalExtension() {
		if (cellHorizontalExtension == null) {
			cellHorizontalExtension = new HorizontalExtension(null);
			cellHorizontalExtension.setLowerMargin(0);
			cellHorizontalExtension.setLowerPadding(getCellpadding());
			cellHorizontalExtension.setUpperPadding(getCellpadding());
			cellHorizontalExtension.setUpperMargin(getCellspacing());
		}
		return cellHorizontalExtension;
	}

	public float getCellpadding() {
		if (isDefault(cellpadding))
			return 2.0f;
		return cellpadding;
	}

	public float getCellspacing() {
		if (isDefault(cellspacing))
			return 2.0f;
		return cellspacing;
	}

	public Extension getCellVerticalExtension() {
		if (cellVerticalExtension == null) {
			cellVerticalExtension = new VerticalExtension(null);
			cellVerticalExtension.setLowerMargin(0);
			cellVerticalExtension.setLowerPadding(getCellpadding());
			cellVerticalExtension.setUpperPadding(getCellpadding());
			cellVerticalExtension.setUpperMargin(getCellspacing());
		}
		return cellVerticalExtension;
	}

	/**
	 * Each recursive step constructs one TableColumn, which appends itself; with 1 column,
	 * getColumn(3) creates three columns and then returns index 3.
	 */
	public TableColumn getColumn(int index) {
		if (index >= getColumns().size()) {
			new TableColumn(this);
			return getColumn(index);
		}
		return (TableColumn) getColumns().get(index);
	}

	public List getColumns() {
		return columns;
	}

	@Override
	public float getContentHeight() {
		float height = 0;
		for (TableRow row : (List<TableRow>) getHeader().getRows()) {
			height += row.getHeight();
		}
		for (TableRow row : (List<TableRow>) getBody().getRows()) {
			height += row.getHeight();
		}
		for (TableRow row : (List<TableRow>) getFooter().getRows()) {
			height += row.getHeight();
		}
		return height;
	}

	public TableFooter getFooter() {
		return footer;
	}

	public TableHeader getHeader() {
		return header;
	}

	public boolean isEmpty() {
		// Header and footer rows are ignored, so a table with only header rows still counts as
		// empty.
		return getBody().isEmpty();
	}

	protected void setBody(TableBody body) {
		this.body = body;
	}

	public void setCellpadding(float cellpadding) {
		this.cellpadding = cellpadding;
	}

	/**
	 * Unlike setCellpadding, this also refreshes the table's own lower paddings, which use the 2.0
	 * fallback when the value is NaN.
	 */
	public void setCellspacing(float cellspacing) {
		this.cellspacing = cellspacing;
		getHorizontalExtension().setLowerPadding(getCellspacing());
		getVerticalExtension().setLowerPadding(getCellspacing());
	}

	protected void setFooter(TableFooter footer) {
		this.footer = footer;
	}

	protected void setHeader(TableHeader header) {
		this.header = header;
	}

}
