/*
 * A table cell that spans hSpan consecutive columns, which it claims from its row when
 * constructed. Cell styles are resolved in this order: the cell's own setting, then its first
 * column or its row, then a fixed default. Setting a cell's width or height stores nothing on the
 * cell; the value only raises the width of the first column or the height of the row, so sizes are
 * kept on columns and rows.
 */
package de.obvara.pdf.layout.html.model;

import de.obvara.layout.CAlignment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TableCell extends TableElement {

	private Map attributes = new HashMap();

	private List<TableColumn> columns = new ArrayList<TableColumn>();

	/**
	 * Number of columns the cell covers; TableRow.addCell reads it to decide how many columns to
	 * claim.
	 */
	private int hSpan = 1;

	public TableCell(TableRow parent) {
		this(parent, 1);
	}

	public TableCell(TableRow parent, int hSpan) {
		super(parent);
		// Must be assigned before addCell, which uses getHSpan to claim the columns.
		this.hSpan = hSpan;
		parent.addCell(this);
		getHorizontalExtension().setExtensionFunctor(ColumnDefaultWidthFunctor.UNIQUE);
		getVerticalExtension().setExtensionFunctor(ColumnDefaultHeightFunctor.UNIQUE);
		// All cells of a table share the same two cell extension objects from the table.
		getVerticalExtension().setDefaultExtension(parent.getSegment().getTable().getCellVerticalExtension());
		getHorizontalExtension().setDefaultExtension(parent.getSegment().getTable().getCellHorizontalExtension());
	}

	@Override
	public Object accept(ITableVisitor visitor) throws Exception {
		return visitor.visitFromTableCell(this);
	}

	protected void addColumn(TableColumn column) {
		columns.add(column);
	}

	public Object getAttribute(Object key) {
		return attributes.get(key);
	}

	/**
	 * Sum of the content widths of every spanned column; for example, spans with widths 3 and 4
	 * give 7, and a cell with no columns gives 0.
	 */
	public float getColumnContentWidth() {
		float width = 0;
		for (TableColumn col : getColumns()) {
			width += col.getContentWidth();
		}
		return width;

	}

	public List<TableColumn> getColumns() {
		return columns;
	}

	public float getColumnWidth() {
		float width = 0;
		for (TableColumn col : getColumns()) {
			width += col.getWidth();
		}
		return width;
	}

	@Override
	protected HtmlColor getDefaultBgColor() {
		return getParent().getBgColor();
	}

	@Override
	protected HtmlBorder getDefaultBorder() {
		// A table border yields a cell border whose width is the smaller of the table's border
		// width and HtmlBorder.DEFAULT_WIDTH.
		if (getFirstColumn().getTable().getBorder() != null) {
			HtmlBorder border = new HtmlBorder();
			border.setWidth(Math.min(
					getFirstColumn().getTable().getBorder().getWidth(),
					HtmlBorder.DEFAULT_WIDTH));
			return border;
		}
		return super.getDefaultBorder();
	}

	public TableColumn getFirstColumn() {
		// Throws IndexOutOfBoundsException when the cell has no columns, for example when hSpan is
		// zero or less.
		return getColumns().get(0);
	}

	@Override
	public String getFont() {
		if (super.getFont() == null) {
			return getRow().getFont();
		}
		return super.getFont();
	}

	@Override
	public float getFontSize() {
		// Zero means unset, so the row's font size is used instead.
		if (super.getFontSize() == 0) {
			return getRow().getFontSize();
		}
		return super.getFontSize();
	}

	@Override
	public int getHAlignment() {
		// Falls back from the cell to its first column, then to its row, then to LEFT.
		int align = super.getHAlignment();
		if (align == CAlignment.UNDEFINED)
			align = getFirstColumn().getHAlignment();
		if (align == CAlignment.UNDEFINED)
			align = getRow().getHAlignment();
		if (align == CAlignment.UNDEFINED)
			align = CAlignment.LEFT;
		return align;
	}

	public int getHSpan() {
		return hSpan;
	}

	public TableRow getRow() {
		return (TableRow) getParent();
	}

	@Override
	public HtmlColor getTextColor() {
		if (super.getTextColor() == null) {
			// Black when neither the cell nor its row sets a color.
			if (getRow().getTextColor() == null) {
				return HtmlColor.BLACK;
			}
			return getRow().getTextColor();
		}
		return super.getTextColor();
	}

	@Override
	public int getVAlignment() {
		// Same fallback chain as horizontal alignment, ending at TOP.
		int align = super.getVAlignment();
		if (align == CAlignment.UNDEFINED)
			align = getFirstColumn().getVAlignment();
		if (align == CAlignment.UNDEFINED)
			align = getRow().getVAlignment();
		if (align == CAlignment.UNDEFINED)
			align = CAlignment.TOP;
		return align;
	}

	public void setAttribute(Object key, Object value) {
		attributes.put(key, value);
	}

	@Override
	public void setContentHeight(float height) {
		super.setContentHeight(height);
		// Sends the cell's resulting height on to its row through setHeight.
		setHeight(getHeight());
	}

	@Override
	public void setContentWidth(float height) {
		super.setContentWidth(height);
		// Sends the cell's resulting width on to its first column through setWidth.
		setWidth(getWidth());
	}

	@Override
	public void setHeight(float height) {
		// The cell keeps no height of its own; afterwards ColumnDefaultHeightFunctor is set again
		// so the cell's height stays derived.
		super.setHeight(Float.NaN);
		getVerticalExtension().setExtensionFunctor(ColumnDefaultHeightFunctor.UNIQUE);
		float h = getRow().getHeight();
		// Row height only grows: a row at 12 becomes 20 for a cell of 20 and stays at 12 for a
		// cell of 10.
		getRow().setHeight(Math.max(h, height));
	}

	@Override
	public void setWidth(float width) {
		super.setWidth(Float.NaN);
		getHorizontalExtension().setExtensionFunctor(ColumnDefaultWidthFunctor.UNIQUE);
		float w = getFirstColumn().getWidth();
		// Only the first spanned column is widened; a cell of width 30 spanning two columns of 10
		// makes the first column 30.
		getFirstColumn().setWidth(Math.max(w, width));
	}
}
