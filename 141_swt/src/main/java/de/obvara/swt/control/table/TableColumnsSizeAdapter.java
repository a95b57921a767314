package de.obvara.swt.control.table;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * Keeps the columns of a table at fixed shares of its width when the table is resized.
 */
public class TableColumnsSizeAdapter {

	/**
	 * Keeps columns in insertion order; adding a column again replaces its share.
	 */
	private final Map<TableColumn, Double> shares = new LinkedHashMap<TableColumn, Double>();

	private final Table table;

	public TableColumnsSizeAdapter(Table table) {
		super();
		this.table = table;
		table.addControlListener(new ControlAdapter() {
			@Override
			public void controlResized(ControlEvent e) {
				adjust();
			}
		});
	}

	/**
	 * Give <code>column</code> the share <code>fraction</code> (0..1) of the table width.
	 */
	public void addColumn(TableColumn column, double fraction) {
		shares.put(column, fraction);
		adjust();
	}

	/**
	 * Set the column widths from the shares of the current client width.
	 */
	public void adjust() {
		if (table.isDisposed()) {
			return;
		}
		int width = table.getClientArea().width;
		// Before the table is laid out its client width is 0; setting widths then would collapse
		// every column.
		if (width <= 0) {
			return;
		}
		for (Map.Entry<TableColumn, Double> entry : shares.entrySet()) {
			if (!entry.getKey().isDisposed()) {
				// Rounded down so the widths never sum to more than the client width when the
				// shares sum to at most 1, e.g. width 301 with two shares of 0.5 gives 150 + 150.
				entry.getKey().setWidth((int) Math.floor(width * entry.getValue()));
			}
		}
	}

}
