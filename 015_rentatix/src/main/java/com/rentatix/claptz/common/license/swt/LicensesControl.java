/*
 * Shows a list of License objects as a nine-column, read-only SWT table. The inherited Viewer
 * calls createControl to build a bordered table inside a one-column composite and wrap it in a
 * JFace TableViewer. Later, basicUpdateView pushes the current value into that viewer, whose
 * ArrayContentProvider turns the list into rows. For each cell, LocalLabelProvider maps the column
 * index to one License getter, so the column order in createTableHeader must match the index
 * branches in getColumnText.
 */
package com.rentatix.claptz.common.license.swt;

import com.rentatix.claptz.common.license.ClaptzLicenseTools;

import de.obvara.swt.viewer.common.Viewer;
import de.obvara.tools.license.License;
import de.obvara.tools.license.LicenseEnvironment;
import de.obvara.tools.license.LicenseProduct;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.GridLayoutTools;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class LicensesControl extends Viewer<List<License>> {

	static private final IMessageBundle Msg = PACKAGE.Messages;
	
	/**
	 * These widgets and providers are created in createControl and used by basicUpdateView, so the
	 * view can be updated only after the control exists.
	 */
	private TableViewer viewerLicense;
	private IStructuredContentProvider contentProvider;
	private ITableLabelProvider labelProvider;
	private Table tableLicense;

	public LicensesControl(Composite parent, int style) {
		super(parent, style);
	}
	
	@Override
	protected void basicUpdateView() {
		super.basicUpdateView();
		// A null value is shown as an empty table rather than passed to the viewer, so clearing
		// the value removes every row.
		if (getValue() == null) {
			viewerLicense.setInput(Collections.emptyList());
		} else {
			viewerLicense.setInput(getValue());
		}
	}

	/**
	 * Builds the widgets once and returns the wrapping composite, not the table. Both providers
	 * are created first so they can be attached to the viewer at the end.
	 */
	protected Control createControl(Composite parent, int style) {
		labelProvider = new LocalLabelProvider(parent.getDisplay());
		contentProvider = new ArrayContentProvider();
		Composite composite = new Composite(parent,style);
		GridLayout layout = new GridLayout(1, false);
		GridLayoutTools.configureLayout(layout, false);
		composite.setLayout(layout);

		// Table
		tableLicense = new Table(composite, SWT.BORDER);
		tableLicense.setLinesVisible(true);
		tableLicense.setHeaderVisible(true);
		// Columns must exist before rows arrive, since the viewer asks the label provider for one
		// text per column index.
		createTableHeader(tableLicense);
		
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true,2, 1);
		tableLicense.setLayoutData(gridData);
		viewerLicense = new TableViewer(tableLicense);
		viewerLicense.setLabelProvider(labelProvider);
		viewerLicense.setContentProvider(contentProvider);
		return composite;
	}

	/**
	 * Creates the columns in index order 0 to 8, taking each header text from the message bundle.
	 * The fixed width set after pack replaces the packed width, so the product name column, for
	 * example, is 150 pixels wide.
	 */
	protected void createTableHeader(Table table) {
		TableColumn column1 = new TableColumn(table, SWT.NONE);
		column1.setText(Msg.getString("LicenseRepositoryDialog.LabelProductName")); //$NON-NLS-1$
		column1.pack();
		column1.setWidth(150);

		TableColumn column2 = new TableColumn(table, SWT.NONE);
		column2.setText(Msg.getString("LicenseRepositoryDialog.LabelVersion")); //$NON-NLS-1$
		column2.pack();
		column2.setWidth(40);

		TableColumn column3 = new TableColumn(table, SWT.NONE);
		column3.setText(Msg.getString("LicenseRepositoryDialog.LabelState")); //$NON-NLS-1$
		column3.pack();
		column3.setWidth(220);

		TableColumn column4 = new TableColumn(table, SWT.NONE);
		column4.setText(Msg.getString("LicenseRepositoryDialog.LabelProperties")); //$NON-NLS-1$
		column4.pack();
		column4.setWidth(200);

		TableColumn column5 = new TableColumn(table, SWT.NONE);
		column5.setText(Msg.getString("LicenseRepositoryDialog.LabelFrom")); //$NON-NLS-1$
		column5.pack();
		column5.setWidth(90);

		TableColumn column6 = new TableColumn(table, SWT.NONE);
		column6.setText(Msg.getString("LicenseRepositoryDialog.LabelTo")); //$NON-NLS-1$
		column6.pack();
		column6.setWidth(90);

		TableColumn column7 = new TableColumn(table, SWT.NONE);
		column7.setText(Msg.getString("LicenseRepositoryDialog.LabelType")); //$NON-NLS-1$
		column7.pack();
		column7.setWidth(60);

		TableColumn column8 = new TableColumn(table, SWT.NONE);
		column8.setText(Msg.getString("LicenseRepositoryDialog.LabelQuantity")); //$NON-NLS-1$
		column8.pack();
		column8.setWidth(100);

		TableColumn column9 = new TableColumn(table, SWT.NONE);
		column9.setText(Msg.getString("LicenseRepositoryDialog.LabelInstallKey")); //$NON-NLS-1$
		column9.pack();
		column9.setWidth(150);

	}

	class LocalLabelProvider implements ITableLabelProvider {

		private Display display;

		public LocalLabelProvider(Display display) {
			this.display = display;
		}

		@Override
		public void addListener(ILabelProviderListener listener) {
		}

		@Override
		public void dispose() {

		}

		@Override
		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}

		@Override
		public String getColumnText(Object element, int columnIndex) {
			// Each element is cast to License, so the input list must hold only licenses. The
			// product lookup and the product name are computed on every call, once per cell, even
			// for columns that do not use them.
			License license = (License) element;
			LicenseProduct product = LicenseEnvironment.get().lookupProduct(
					license.getProductId());
			String productName = ClaptzLicenseTools.getProductName(license);
			if (columnIndex == 0) {
				return productName;
			} else if (columnIndex == 1) {
				return String.valueOf(license.getProductVersion());
			} else if (columnIndex == 2) {
				// The state text depends on the product looked up above.
				return license.getStateString(product);
			} else if (columnIndex == 3) {
				return license.getPropertiesString();
			} else if (columnIndex == 4) {
				// Dates use a new default SimpleDateFormat, which gives the default locale's short
				// date-and-time pattern; a missing date gives an empty cell.
				return ((license.getValidFrom() == null) ? "" //$NON-NLS-1$
						: new SimpleDateFormat().format(license.getValidFrom()));
			} else if (columnIndex == 5) {
				return ((license.getValidTo() == null) ? "" : //$NON-NLS-1$
						new SimpleDateFormat().format(license.getValidTo()));
			} else if (columnIndex == 6) {
				return license.getType();
			} else if (columnIndex == 7) {
				return String.valueOf(license.getQuantity());
			} else if (columnIndex == 8) {
				return license.getOwnerKey();
			}
			// Any index outside 0 to 8 gives null.
			return null;
		}

		@Override
		public boolean isLabelProperty(Object element, String property) {
			// Returning true tells the viewer that any property change may alter a label, so
			// property-based updates always refresh the row.
			return true;
		}

		@Override
		public void removeListener(ILabelProviderListener listener) {
		}

	}
}
