package com.rentatix.application.aspect.awt;

import com.rentatix.application.aspect.AspectRenderer;

import de.obvara.app.activity.awt.AWTComponent;
import de.obvara.app.activity.common.IComponent;
import de.obvara.tools.message.IMessageBundle;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

public class TableAspectRenderer extends AspectRenderer {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	private TableModel dataModel = new AbstractTableModel() {
		@Override
		public int getColumnCount() { return 2; }

		@Override
		public String getColumnName(int column) { return ""; }

		@Override
		public int getRowCount() {
			// Rows come from a snapshot of the map's entries taken in setContent; later changes to
			// the map are not shown.
			return (contentEntries == null ? 0 : contentEntries.size());
		}

		@Override
		public Object getValueAt(int row, int column) {
			if (contentEntries == null) {
				return "";
			}
			Map.Entry entry = contentEntries.get(row);
			if (column == 0) {
				return entry.getKey().toString();
			} else if (column == 1) {
				Object value = entry.getValue();
				String string = null;
				if (value == null) {
					string = "";
				} else if (value instanceof Boolean) {
					if ((Boolean) value) {
						string = Msg.getString("TableAspectRenderer.Yes"); //$NON-NLS-1$
					} else {
						string = Msg.getString("TableAspectRenderer.No"); //$NON-NLS-1$
					}
				} else {
					string = value.toString();
				}
				return string;
			} else {
				return "";
			}
		}
	};

	private JTable table;

	private List<Map.Entry> contentEntries;

	public TableAspectRenderer() {
	}

	/**
	 * 
	 * @see AspectRenderer#createComponent(IComponent)
	 */
	@Override
	public void createComponent(IComponent parent) {
		table = new JTable(dataModel);
		JScrollPane pane = new JScrollPane(table);
		setComponent(new AWTComponent(pane));
		update();
	}

	public void setContent(Object content) {
		// Copies the entries into a list so rows can be read by index; the cast fails for non-map
		// content.
		contentEntries = new ArrayList(((Map) content).entrySet());
		update();
	}

	protected void update() {
		if (getComponent() == null) {
			return;
		}
		// Forces the table to redraw from the model, since the model fires no change events.
		table.updateUI();
	}
}
