/*
 * Shows the extensions of an X509Extension object as a table of OID, name and critical flag, with
 * a read-only text area below that shows the value of the selected row. initialize() builds the
 * table, then the details area, then sets the rows as input. The rows hold the critical OIDs first
 * and then the non-critical ones. Each row looks up its name and value lazily through the
 * X509ExtensionRegistry handler for its OID, and a selection change copies the first selected
 * row's value into the text area.
 */
package com.rentatix.security.app.validation.details.common;

import de.obvara.security.extension.IX509ExtensionHandler;
import de.obvara.security.extension.X509ExtensionRegistry;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.SWTTableTools;
import de.obvara.tools.swt.SWTTools;
import de.obvara.tools.yalf.api.ILogger;

import java.security.cert.X509Extension;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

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

public class ExtensionControl extends Composite {

	/**
	 * One table row; it keeps the OID and critical flag given at construction and fills label and
	 * value on first use.
	 */
	private class Extension {
		private String oid;
		private boolean critical;
		private String label;
		private String value;

		public Extension(String oid, boolean critical) {
			super();
			this.oid = oid;
			this.critical = critical;
		}

		/**
		 * The label is computed through the outer control only while the cached label is still
		 * null; once a non-null label is stored, later calls reuse it.
		 */
		public String getLabel() {
			if (label == null) {
				label = ExtensionControl.this.getLabel(oid);
			}
			return label;
		}

		public String getOid() {
			return oid;
		}

		/**
		 * The outer getValue never returns null ("???" or "" on failure), so the lookup runs at
		 * most once per row, on first selection.
		 */
		public String getValue() {
			if (value == null) {
				value = ExtensionControl.this.getValue(oid);
			}
			return value;
		}

		public boolean isCritical() {
			return critical;
		}
	}

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private static final ILogger Log = PACKAGE.Log;

	/**
	 * The extension holder whose critical and non-critical OID sets fill the table and which each
	 * handler reads values from.
	 */
	private X509Extension object;
	private TableViewer extensionsTable;
	private Text details;

	/**
	 * Forwards viewer selection events to the overridable selectionChanged(ISelection).
	 */
	private ISelectionChangedListener listenSelection = new ISelectionChangedListener() {
		@Override
		public void selectionChanged(SelectionChangedEvent event) {
			ExtensionControl.this.selectionChanged(event.getSelection());
		}
	};

	/**
	 * The object must be set before initialize(), because building the rows reads it through
	 * getObject().
	 */
	public ExtensionControl(Composite parent, X509Extension object) {
		super(parent, SWT.NONE);
		this.object = object;
		initialize();
	}

	/**
	 * The Text widget must exist before the first selection event, since selectionChanged writes
	 * into it unconditionally.
	 */
	protected void createDetailsControl(Composite parent) {
		Composite c = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		SWTTools.configureLayout(layout, false);
		c.setLayout(layout);
		GridData data = new GridData(GridData.FILL_BOTH);
		c.setLayoutData(data);
		Label label = new Label(c, SWT.NONE);
		label.setText(Msg.getString("ExtensionControl.LabelValue"));
		data = new GridData(SWT.FILL, SWT.NONE, true, false);
		label.setLayoutData(data);
		// Read-only, wrapping and vertically scrollable, so long extension values can be read but
		// not edited.
		details = new Text(c, SWT.BORDER | SWT.V_SCROLL
				| SWT.WRAP | SWT.READ_ONLY | SWT.MULTI);
		data = new GridData(GridData.FILL_BOTH);
		data.heightHint = 100;
		details.setLayoutData(data);
	}

	/**
	 * A null OID set yields an empty list, so an object without critical or non-critical
	 * extensions still gives a valid table input; iteration order follows the Set implementation.
	 */
	protected List<Extension> createExtensions(Set<String> oids, boolean isCritical) {
		List<Extension> result = new ArrayList<Extension>();
		if (oids == null) {
			return result;
		}
		for (String oid : oids) {
			result.add(new Extension(oid, isCritical));
		}
		return result;
	}

	/**
	 * Column order 0, 1, 2 here must match the index checks in getColumnText below.
	 */
	protected void createExtensionsControl(Composite parent) {
		Table table = new Table(parent, SWT.BORDER | SWT.FULL_SELECTION);
		GridData data = new GridData(GridData.FILL_BOTH);
		data.heightHint = 150;
		table.setLayoutData(data);
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		TableColumn column0 = new TableColumn(table, SWT.NONE);
		TableColumn column1 = new TableColumn(table, SWT.NONE);
		TableColumn column2 = new TableColumn(table, SWT.NONE);
		column0.setText(Msg.getString("ExtensionControl.LabelOID"));
		column1.setText(Msg.getString("ExtensionControl.LabelName"));
		column2.setText(Msg.getString("ExtensionControl.LabelCritical"));
		column0.setWidth(120);
		column1.setWidth(200);
		column2.setWidth(50);

		// Assigns the field that initialize() later feeds with setInput, so this method has to run
		// first.
		extensionsTable = new TableViewer(table);
		extensionsTable.setColumnProperties(new String[] { "oid", "name",
				"critical" });

		extensionsTable.setContentProvider(new IStructuredContentProvider() {

			@Override
			public void dispose() {
			}

			@Override
			public Object[] getElements(Object inputElement) {
				// The input is always the List built by getExtensions, so the raw cast holds.
				return ((List) inputElement).toArray();
			}

			@Override
			public void inputChanged(Viewer viewer, Object oldInput,
					Object newInput) {
			}
		});

		extensionsTable.setLabelProvider(new ITableLabelProvider() {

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
				// Column 0 gives the OID, 1 the lazily looked-up name, and 2 a localized yes/no
				// for the critical flag.
				Extension ext = (Extension) element;
				if (columnIndex == 0) {
					return ext.getOid();
				} else if (columnIndex == 1) {
					return ext.getLabel();
				} else if (columnIndex == 2) {
					if (ext.isCritical()) {
						return Msg.getString("ExtensionControl.LabelYes");
					} else {
						return Msg.getString("ExtensionControl.LabelNo");
					}
				}
				// Any column index other than 0 to 2 gets no text.
				return null;
			}

			@Override
			public boolean isLabelProperty(Object element, String property) {
				return false;
			}

			@Override
			public void removeListener(ILabelProviderListener listener) {
			}
		});

		extensionsTable.addSelectionChangedListener(listenSelection);
		SWTTableTools.enableCopy(extensionsTable);
	}

	/**
	 * For example, with critical OIDs {A} and non-critical {B, C}, the list is A(critical), then B
	 * and C in the set's iteration order.
	 */
	protected List<Extension> getExtensions() {
		List<Extension> result = new ArrayList<Extension>();
		result.addAll(createExtensions(getObject().getCriticalExtensionOIDs(), true));
		result.addAll(createExtensions(getObject().getNonCriticalExtensionOIDs(), false));
		return result;
	}

	/**
	 * An OID with no registered handler is shown with the name "???".
	 */
	protected String getLabel(String oid) {
		IX509ExtensionHandler handler = X509ExtensionRegistry.get()
				.lookupExtensionHandler(oid);
		if (handler == null) {
			return "???";
		} else {
			return handler.getLabel();
		}
	}

	public X509Extension getObject() {
		return object;
	}

	/**
	 * Returns "???" when no handler exists or the handler throws; the exception is only logged as
	 * a warning. A null handler result becomes an empty string.
	 */
	protected String getValue(String oid) {
		IX509ExtensionHandler handler = X509ExtensionRegistry.get()
				.lookupExtensionHandler(oid);
		if (handler == null) {
			return "???";
		}
		String data = null;
		try {
			data = handler.getStringValue(getObject());
		} catch (Exception e) {
			Log.warn(e.getMessage(), e);
			return "???";
		}
		if (data == null) {
			data = "";
		}
		return data;
	}

	/**
	 * Order matters: the table and the details area are created before setInput so the viewer
	 * exists and any selection can write to the text area.
	 */
	private void initialize() {
		GridLayout layout = new GridLayout();
		SWTTools.configureLayout(layout, false);
		setLayout(layout);
		createExtensionsControl(this);
		createDetailsControl(this);
		extensionsTable.setInput(getExtensions());
		extensionsTable.refresh(true);
	}

	/**
	 * Anything other than a non-empty structured selection clears the text area to an empty
	 * string; with several rows selected, only the first is shown.
	 */
	protected void selectionChanged(ISelection selection) {
		String data = null;
		if (selection instanceof IStructuredSelection) {
			IStructuredSelection iss = (IStructuredSelection) selection;
			if (!iss.isEmpty()) {
				Extension ext = (Extension) iss.getFirstElement();
				if (ext != null) {
					data = ext.getValue();
				}
			}
		}
		if (data == null) {
			data = "";
		}
		details.setText(data);
	}
}
