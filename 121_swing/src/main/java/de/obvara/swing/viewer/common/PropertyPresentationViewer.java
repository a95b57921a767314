/*
 * Shows a PropertyPresentationGroup either as a two-column table of field and value labels with a
 * text area beneath it, or as a form of label and value rows. createControl builds only one of the
 * two layouts from the given style, so only cTable or only cForm ends up non-null. basicUpdateView
 * refreshes whichever exists: the table by telling its model that the data changed, the form by
 * rebuilding its rows. Selecting a table row copies that property's value label into the text
 * area.
 */
package de.obvara.swing.viewer.common;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.presentation.PropertyPresentation;
import de.obvara.tools.presentation.PropertyPresentationGroup;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

public class PropertyPresentationViewer extends
		Viewer<PropertyPresentationGroup> {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	public static final int STYLE_TABLE = 0;

	public static final int STYLE_FORM = 1;

	private JTable cTable;

	private JPanel cForm;

	private JTextArea cText;

	public PropertyPresentationViewer(int style) {
		super(style);
	}

	/**
	 * Adds one row with the label in column 0 and the value in column 1. Neither constraint sets
	 * gridy, so each pair is stacked below the previous one in its column. The value alone gets
	 * weightx 1, so it takes all spare width.
	 */
	protected void addLabelAndValue(String name, String value, JPanel target) {
		JLabel cLabel = new JLabel(name + ":"); //$NON-NLS-1$
		GridBagConstraints labelConstraints = new GridBagConstraints();
		labelConstraints.gridx = 0;
		labelConstraints.anchor = GridBagConstraints.NORTHWEST;
		labelConstraints.insets.right = 10;
		target.add(cLabel, labelConstraints);
		GridBagConstraints valueConstraints = new GridBagConstraints();
		valueConstraints.gridx = 1;
		valueConstraints.fill = GridBagConstraints.HORIZONTAL;
		valueConstraints.anchor = GridBagConstraints.NORTHWEST;
		valueConstraints.weightx = 1;
		JLabel cValue = new JLabel(value);
		target.add(cValue, valueConstraints);
	}

	/**
	 * The table model reads getValue() on every call, so firing a data-changed event is enough to
	 * show a new value. The cast holds because createTable always installs an AbstractTableModel.
	 */
	@Override
	protected void basicUpdateView() {
		if (cTable != null) {
			((AbstractTableModel) cTable.getModel()).fireTableDataChanged();
		}
		if (cForm != null) {
			updateForm();
		}
	}

	@Override
	protected Component createControl(int style) {
		JPanel cPanel = new JPanel();
		cPanel.setLayout(new GridBagLayout());
		// Unknown style values fall back to the table layout, the same as STYLE_TABLE.
		switch (style) {
		case STYLE_TABLE:
			createTable(cPanel);
			break;
		case STYLE_FORM:
			createForm(cPanel);
			break;
		default:
			createTable(cPanel);
			break;
		}
		return cPanel;
	}

	/**
	 * Only an empty panel with 5 pixels of inset on each side is added here; updateForm fills in
	 * its rows.
	 */
	protected void createForm(JPanel cPanel) {
		cForm = new JPanel();
		cForm.setLayout(new GridBagLayout());
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.weightx = 1;
		constraints.weighty = 1;
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.insets.bottom = 5;
		constraints.insets.top = 5;
		constraints.insets.left = 5;
		constraints.insets.right = 5;
		cPanel.add(cForm, constraints);
	}

	protected void createTable(JPanel cPanel) {
		// The model stores nothing itself. A null group yields zero rows, and each row index maps
		// directly to getProperty(row).
		AbstractTableModel model = new AbstractTableModel() {

			@Override
			public int getColumnCount() {
				return 2;
			}

			@Override
			public String getColumnName(int column) {
				if (column == 0) {
					return Msg.getString("PropertyPresentationViewer.field.label"); //$NON-NLS-1$
				}
				if (column == 1) {
					return Msg.getString("PropertyPresentationViewer.value.label"); //$NON-NLS-1$
				}
				return ""; //$NON-NLS-1$
			}

			@Override
			public int getRowCount() {
				if (getValue() == null) {
					return 0;
				}
				return getValue().size();
			}

			@Override
			public Object getValueAt(int row, int column) {
				if (getValue() == null) {
					return ""; //$NON-NLS-1$
				}
				PropertyPresentation property = getValue().getProperty(row);
				if (column == 0) {
					return property.getFieldPresentation().getLabel();
				}
				if (column == 1) {
					return property.getValuePresentation().getLabel();
				}
				return ""; //$NON-NLS-1$
			}

		};
		cTable = new JTable(model);
		JScrollPane sp = new JScrollPane(cTable);
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.fill = GridBagConstraints.BOTH;
		constraints.gridx = 0;
		constraints.weightx = 1;
		constraints.weighty = 1;
		cPanel.add(sp, constraints);

		cTable.getSelectionModel().addListSelectionListener(
				new ListSelectionListener() {
					public void valueChanged(ListSelectionEvent event) {
						// On a cleared selection the row is -1, and then nothing is shown.
						int row = cTable.getSelectedRow();
						if (row < 0 || getValue() == null) {
							cText.setText(""); //$NON-NLS-1$
							return;
						}
						// Shows the same text as column 1, but in full, in the wrapping text area
						// below.
						String textValue = getValue().getProperty(row)
								.getValuePresentation().getLabel();
						cText.setText(textValue);
					}
				});
		// cText is only created in table style, after the listener above is registered.
		cText = new JTextArea();
		cText.setLineWrap(true);
		JScrollPane spText = new JScrollPane(cText);
		spText.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		spText.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		GridBagConstraints textConstraints = new GridBagConstraints();
		textConstraints.fill = GridBagConstraints.BOTH;
		textConstraints.gridx = 0;
		textConstraints.weightx = 1;
		textConstraints.weighty = 1;
		// The text area also has weighty 1, so it shares spare height equally with the table.
		cPanel.add(spText, textConstraints);
	}

	/**
	 * Clearing all rows first stops repeated updates from adding duplicates. revalidate and
	 * repaint recompute and redraw the layout, even when a null value leaves the form empty.
	 */
	protected void updateForm() {
		cForm.removeAll();
		if (getValue() == null) {
			cForm.revalidate();
			cForm.repaint();
			return;
		}
		// Form rows use the property's own label, while the table uses the label of its field
		// presentation.
		for (PropertyPresentation property : (List<PropertyPresentation>) (List) getValue()
				.getProperties()) {
			addLabelAndValue(property.getLabel(), property
					.getValuePresentation().getLabel(), cForm);

		}
		cForm.revalidate();
		cForm.repaint();
	}

}
