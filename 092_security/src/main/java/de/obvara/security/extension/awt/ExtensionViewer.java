/*
 * Shows the X.509 extensions of the viewed object in a four-column table (OID, name, critical
 * flag, value) above a wrapping text area that holds the value of the selected row. basicSetValue
 * caches the extension array in a field, and the anonymous table model reads that field on every
 * call. basicUpdateView tells the table to reread it. Names and values come from a handler looked
 * up in the registry by OID, with placeholder strings when no handler is registered.
 */
package de.obvara.security.extension.awt;

import de.obvara.security.extension.IX509Extension;
import de.obvara.security.extension.IX509ExtensionHandler;
import de.obvara.security.extension.IX509ExtensionSupport;
import de.obvara.security.extension.X509ExtensionRegistry;
import de.obvara.swing.viewer.common.Viewer;
import de.obvara.tools.message.IMessageBundle;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.IOException;
import java.security.cert.X509Extension;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

public class ExtensionViewer extends Viewer<IX509ExtensionSupport> {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private JTable cTable;

	/**
	 * Set by basicSetValue and null when there is no value, in which case the table model reports
	 * zero rows.
	 */
	private IX509Extension[] extensions;

	private JTextArea cText;

	public ExtensionViewer(int style) {
		super(style);
	}

	@Override
	protected void basicSetValue(IX509ExtensionSupport value) {
		super.basicSetValue(value);
		if (value != null) {
			extensions = value.getX509Extensions();
		} else {
			extensions = null;
		}
	}

	protected void basicUpdateView() {
		// cTable stays null until createControl has run, so an update before then is dropped.
		// Firing a data change makes the table requery the row count and every cell from
		// extensions.
		if (cTable != null) {
			((AbstractTableModel) cTable.getModel()).fireTableDataChanged();
		}
	}

	protected Component createControl(int style) {
		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());

		// The model keeps no copy of the data and reads extensions on each call, so a new array
		// only shows once basicUpdateView fires the change.
		AbstractTableModel table = new AbstractTableModel() {

			@Override
			public int getColumnCount() {
				return 4;
			}

			@Override
			public String getColumnName(int column) {
				if (column == 0) {
					return Msg.getString("ExtensionViewer.OID");
				} else if (column == 1) {
					return Msg.getString("ExtensionViewer.Name");
				} else if (column == 2) {
					return Msg.getString("ExtensionViewer.Critical");
				} else if (column == 3) {
					return Msg.getString("ExtensionViewer.Value");
				}
				// Any column index outside 0 to 3 gets an empty header.
				return "";
			}

			@Override
			public int getRowCount() {
				if (extensions == null) {
					return 0;
				}
				return extensions.length;
			}

			@Override
			public Object getValueAt(int rowIndex, int columnIndex) {
				if (extensions == null) {
					return "";
				}
				if (columnIndex == 0) {
					return getOid(extensions[rowIndex]);
				} else if (columnIndex == 1) {
					return getLabel(extensions[rowIndex]);
				} else if (columnIndex == 2) {
					return getCritical(extensions[rowIndex]);
				} else if (columnIndex == 3) {
					return getValue(extensions[rowIndex]);
				}
				return "";
			}
		};

		cTable = new JTable(table);
		JScrollPane sp = new JScrollPane(cTable);
		GridBagConstraints gc;
		gc = new GridBagConstraints();
		gc.fill = GridBagConstraints.BOTH;
		gc.gridx = 0;
		gc.weightx = 1.0;
		gc.weighty = 1.0;
		panel.add(sp, gc);

		// The listener reads cText through the field, which is assigned further down in this
		// method. It shows the full value of the selected row in the text area.
		cTable.getSelectionModel().addListSelectionListener(
				new ListSelectionListener() {
					@Override
					public void valueChanged(ListSelectionEvent e) {
						int row = cTable.getSelectedRow();
						// nothing selected or row no longer present
						if (row < 0 || extensions == null
								|| row >= extensions.length) {
							cText.setText("");
							return;
						}
						String s = getValue(extensions[row]);
						cText.setText(s);
					}
				});

		cText = new JTextArea();
		cText.setLineWrap(true);
		sp = new JScrollPane(cText);
		sp.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		sp.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		// Both scroll panes use gridx 0 with the default relative gridy, so the text area stacks
		// below the table. With weighty 1.0 on each, they share extra height equally.
		gc = new GridBagConstraints();
		gc.fill = GridBagConstraints.BOTH;
		gc.gridx = 0;
		gc.weightx = 1.0;
		gc.weighty = 1.0;
		panel.add(sp, gc);

		return panel;
	}

	protected Object getCritical(IX509Extension ext) {
		if (ext.isCritical()) {
			return Msg.getString("ExtensionViewer.Yes");
		} else {
			return Msg.getString("ExtensionViewer.No");
		}
	}

	protected Object getLabel(IX509Extension ext) {
		IX509ExtensionHandler handler = X509ExtensionRegistry.get()
				.lookupExtensionHandler(ext.getOid());
		// An OID with no registered handler shows a dash as its name.
		if (handler == null) {
			return "-";
		} else {
			return handler.getLabel();
		}
	}

	protected Object getOid(IX509Extension ext) {
		return ext.getOid();
	}

	protected String getValue(IX509Extension ext) {
		IX509ExtensionHandler handler = X509ExtensionRegistry.get()
				.lookupExtensionHandler(ext.getOid());
		// With no handler, or when the handler throws IOException, the text is three question
		// marks. A null string from the handler becomes empty.
		if (handler == null) {
			return "???";
		} else {
			try {
				String s = handler.getStringValue((X509Extension) getValue());
				if (s == null) {
					s = "";
				}
				return s;
			} catch (IOException e) {
				return "???";
			}
		}
	}

}
