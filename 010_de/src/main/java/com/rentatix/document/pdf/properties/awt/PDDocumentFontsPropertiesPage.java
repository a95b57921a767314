/*
 * Lists the fonts of a PDF document in a four-column table: name, embedded flag, subtype and
 * encoding name. createTableColumnModel defines the columns and sets columnCount. The table model
 * built by createTableModel then reports that count as its column count, so the column model must
 * be created first, as basicCreateComponent does. Rows come from the font list fetched once from
 * the document when the table model is built.
 */
package com.rentatix.document.pdf.properties.awt;

import de.obvara.app.properties.awt.CommonPropertiesPageAWT;
import de.obvara.document.model.IDocument;
import de.obvara.pdf.font.PDFont;
import de.obvara.pdf.font.PDFontTools;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.swing.common.SwingTools;
import de.obvara.tools.message.IMessageBundle;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

public class PDDocumentFontsPropertiesPage extends
		CommonPropertiesPageAWT<IDocument> {

	static final private IMessageBundle Msg = PACKAGE.Messages;

	private JTable fontTable;

	/**
	 * Shared between the column model and the table model. It stays 0 until createTableColumnModel
	 * runs, which resets it and counts it up to 4.
	 */
	private int columnCount = 0;

	public PDDocumentFontsPropertiesPage() {
	}

	@Override
	protected Component basicCreateComponent() {
		JPanel panel;
		TableModel model;
		TableColumnModel columnModel;
		JScrollPane scrollPanel;

		panel = new JPanel();
		panel.setLayout(new GridBagLayout());
		//
		columnModel = createTableColumnModel();
		model = createTableModel();
		fontTable = new JTable(model, columnModel);
		scrollPanel = new JScrollPane(fontTable);
		GridBagConstraints scrollPanelConstraints = new GridBagConstraints();
		// The scroll pane fills the whole panel in both directions, so the table grows with the
		// page.
		scrollPanelConstraints.fill = java.awt.GridBagConstraints.BOTH;
		scrollPanelConstraints.gridx = 0;
		scrollPanelConstraints.weightx = 1.0;
		scrollPanelConstraints.weighty = 1.0;
		panel.add(scrollPanel, scrollPanelConstraints);
		//
		return panel;
	}

	protected TableColumnModel createTableColumnModel() {
		TableColumnModel columnModel;

		columnModel = new DefaultTableColumnModel();
		{
			TableColumn column;
			DefaultTableCellRenderer renderer;

			// Reset before counting so a repeated call still numbers the model indexes from 0
			// instead of continuing from the last count.
			columnCount = 0;
			//
			column = new TableColumn(columnCount++, 100);
			column
					.setHeaderValue(Msg
							.getString("PDDocumentFontsPropertiesPage.TableColumnName")); //$NON-NLS-1$
			columnModel.addColumn(column);
			//
			column = new TableColumn(columnCount++, 40);
			column
					.setHeaderValue(Msg
							.getString("PDDocumentFontsPropertiesPage.TableColumnEmbedded")); //$NON-NLS-1$
			renderer = new DefaultTableCellRenderer() {

				@Override
				public Component getTableCellRendererComponent(JTable table,
						Object value, boolean isSelected, boolean hasFocus,
						int row, int column) {
					Component component = super.getTableCellRendererComponent(
							table, value, isSelected, hasFocus, row, column);
					// The value is the Boolean built for column 1 in getValueAt, and it shows a
					// yes or no icon. setText(null) clears the true/false text the superclass just
					// set, so only the icon remains.
					Boolean bool = (Boolean) value;
					if (bool.booleanValue()) {
						setIcon(SwingTools.getIcon("icons/yes", PDDocumentFontsPropertiesPage.class, null)); //$NON-NLS-1$
					} else {
						setIcon(SwingTools.getIcon("icons/no", PDDocumentFontsPropertiesPage.class, null)); //$NON-NLS-1$
					}
					setText(null);
					return component;
				}

			};
			// Set the horizontal justification of the renderer
			renderer
					.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
			column.setCellRenderer(renderer);
			columnModel.addColumn(column);
			//
			column = new TableColumn(columnCount++, 60);
			column
					.setHeaderValue(Msg
							.getString("PDDocumentFontsPropertiesPage.TableColumnType")); //$NON-NLS-1$
			renderer = new DefaultTableCellRenderer();
			// Set the horizontal justification of the renderer
			renderer
					.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
			column.setCellRenderer(renderer);
			columnModel.addColumn(column);
			//
			column = new TableColumn(columnCount++, 100);
			column
					.setHeaderValue(Msg
							.getString("PDDocumentFontsPropertiesPage.TableColumnEncoding")); //$NON-NLS-1$
			renderer = new DefaultTableCellRenderer();
			// Set the horizontal justification of the renderer
			renderer
					.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
			column.setCellRenderer(renderer);
			columnModel.addColumn(column);
		}
		return columnModel;
	}

	protected TableModel createTableModel() {
		final List fonts = PDFontTools.getFonts(getPDDoc());
		//
		TableModel model = new AbstractTableModel() {

			@Override
			public int getColumnCount() {
				return columnCount;
			}

			@Override
			public int getRowCount() {
				return fonts.size();
			}

			@Override
			public Object getValueAt(int rowIndex, int columnIndex) {
				// Column indexes here must match the model indexes assigned in
				// createTableColumnModel: 0 name, 1 embedded, 2 subtype, 3 encoding. Any other
				// index yields null.
				PDFont f = (PDFont) fonts.get(rowIndex);
				//
				switch (columnIndex) {
				case 0:
					return f.getFontName();
				case 1:
					return f.isEmbedded() ? Boolean.TRUE : Boolean.FALSE;
				case 2:
					return f.cosGetSubtype().stringValue();
				case 3:
					String ename = f.getEncoding().getName();
					// A font encoding without a name shows as an empty cell rather than null.
					if (ename == null) {
						ename = ""; //$NON-NLS-1$
					}
					return ename;
				default:
					break;
				}
				//
				return null;
			}

		};
		return model;
	}

	protected PDDocument getPDDoc() {
		return (PDDocument) getObject().getImpl();
	}
}
