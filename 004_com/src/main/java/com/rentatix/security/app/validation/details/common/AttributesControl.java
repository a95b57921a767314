/*
 * Shows an array of X.509 attributes as a two-column table of type and label, with a read-only
 * text area below it that shows the string value of the selected row. Construction builds the
 * table, then the details area, then sets the attribute list as the viewer input. The selection
 * listener sends each table selection to selectionChanged, which writes into the details field, so
 * both widgets are shared state between the build steps and the listener.
 */
package com.rentatix.security.app.validation.details.common;

import de.obvara.security.certificate.IX509Attribute;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.SWTTableTools;
import de.obvara.tools.swt.SWTTools;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;

public class AttributesControl extends Composite {
	
	private static final IMessageBundle Msg = PACKAGE.Messages;

	private IX509Attribute[] attributes;
	private TableViewer attributesTable;
	private Text details;
	
	/**
	 * A field initializer, so it already exists when createExtensionsControl registers it during
	 * the constructor.
	 */
	private ISelectionChangedListener listenSelection = new ISelectionChangedListener() {

		@Override
		public void selectionChanged(SelectionChangedEvent event) {
			AttributesControl.this.selectionChanged(event.getSelection());
		}

	};

	/**
	 * @param parent
	 *            The SWT parent
	 * @param attributes
	 *            The attributes to display in the table
	 */
	public AttributesControl(Composite parent, IX509Attribute[] attributes) {
		super(parent, SWT.NULL);
		this.attributes = attributes;
		// Order matters: the table viewer must exist before setInput, and the details text must
		// exist before any selection event writes to it.
		initialize();
	}

	private void initialize() {
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 1;
		SWTTools.configureLayout(gridLayout, true);
		setLayout(gridLayout);
		createExtensionsControl(this);
		createDetailsControl(this);
		// The input is always a List, empty when the array is null, and this is what the cast in
		// getElements depends on.
		attributesTable.setInput(getAttributes());
		attributesTable.refresh(true);
	}

	protected void createExtensionsControl(Composite parent) {
		Table table = new Table(parent, SWT.FULL_SELECTION);
		GridData tableData = new GridData(SWT.FILL, SWT.FILL, true, true);
		// The table asks for 150 pixels of height, while the grab flags let it take any extra
		// space.
		tableData.heightHint = 150;
		table.setLayoutData(tableData);
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		TableColumn columnOid = new TableColumn(table, SWT.NONE);
		TableColumn columnName = new TableColumn(table, SWT.NONE);
		columnOid.setText(Msg.getString("AttributesControl.LabelOID"));
		columnName.setText(Msg.getString( 
				"AttributesControl.LabelName"));
		columnOid.setWidth(120);
		columnName.setWidth(200);
		attributesTable = new TableViewer(table);
		attributesTable.setColumnProperties(new String[] {"oid", "name",
				"critical"});
		attributesTable.setContentProvider(new IStructuredContentProvider() {

			@Override
			public void inputChanged(Viewer viewer, Object oldInput,
					Object newInput) {
			}

			@Override
			public void dispose() {
			}

			@Override
			public Object[] getElements(Object inputElement) {
				// The cast holds because getAttributes never returns anything but a List.
				return ((List<?>) inputElement).toArray();
			}

		});
		attributesTable.setLabelProvider(new ITableLabelProvider() {

			@Override
			public void dispose() {
			}

			@Override
			public void removeListener(ILabelProviderListener listener) {
			}

			@Override
			public Image getColumnImage(Object element, int columnIndex) {
				return null;
			}

			@Override
			public boolean isLabelProperty(Object element, String property) {
				return false;
			}

			@Override
			public void addListener(ILabelProviderListener listener) {
			}

			@Override
			public String getColumnText(Object element, int columnIndex) {
				IX509Attribute attribute = (IX509Attribute) element;
				// Column 0 shows the attribute type and column 1 its label; any other index gets
				// no text.
				if (columnIndex == 0) {
					return attribute.getType();
				} else if (columnIndex == 1) {
					return attribute.getLabel();
				}
				return null;
			}

		});
		attributesTable.addSelectionChangedListener(listenSelection);
		SWTTableTools.enableCopy(attributesTable);
	}

	protected void createDetailsControl(Composite parent) {
		Composite controls = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 1;
		SWTTools.configureLayout(gridLayout, false);
		controls.setLayout(gridLayout);
		controls.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true,
				true));
		Label label = new Label(controls, SWT.NONE);
		label.setText(Msg.getString("ExtensionControl.LabelValue"));
		label.setLayoutData(new GridData(GridData.FILL, SWT.NONE,
				true, false));
		// Read-only, wrapping, multi-line and vertically scrollable, so a long value fits into the
		// 100-pixel height hint.
		details = new Text(controls, SWT.READ_ONLY | SWT.BORDER | SWT.MULTI
				| SWT.WRAP | SWT.V_SCROLL);
		GridData dataStatements = new GridData(GridData.FILL, GridData.FILL,
				true, true);
		dataStatements.heightHint = 100;
		details.setLayoutData(dataStatements);
	}

	/**
	 * Only the first element of a structured selection is used; a non-structured selection, an
	 * empty one, a null element or a null string value all clear the field rather than leave the
	 * previous value.
	 */
	protected void selectionChanged(ISelection selection) {
		String text = null;
		if (selection instanceof IStructuredSelection) {
			IStructuredSelection structuredSelection = (IStructuredSelection) selection;
			if (!structuredSelection.isEmpty()) {
				IX509Attribute extension = (IX509Attribute) structuredSelection
						.getFirstElement();
				if (extension != null) {
					text = extension.getStringValue();
				}
			}
		}
		// SWT's Text.setText rejects null, so an empty string stands in for "nothing selected".
		if (text == null) {
			text = "";
		}
		details.setText(text);
	}
	
	protected List<IX509Attribute> getAttributes() {
		// A null array becomes an empty immutable list; otherwise Arrays.asList wraps the array
		// without copying it.
		if( this.attributes == null ) {
			return Collections.emptyList();
		}
		return Arrays.asList(this.attributes);
	}
}
