/*
 * Shows the CRL nodes passed in the wizard arguments under "crls" as a checkbox table and lets the
 * user pick the ones to update. On creation the rows that have an access URL and are outdated are
 * pre-checked, and three buttons re-check all rows, no rows, or the outdated set again. Every
 * check change asks the wizard container to refresh its buttons, which consults isPageComplete.
 * Committing the page replaces the "crls" argument with the checked nodes only.
 */
package com.rentatix.security.crlstore;

import com.rentatix.claptz.common.wizard.swt.CommonWizardPage;

import de.obvara.security.crl.IX509CRL;
import de.obvara.swt.control.table.TableColumnsSizeAdapter;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.SWTTools;

import java.text.DateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TableColumn;

public class SelectCRLsPage extends CommonWizardPage {
	public static final String PAGE_NAME = "SelectCRLs"; //$NON-NLS-1$

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * One calendar is shared by both date columns; each call sets its time before reading it back.
	 */
	private final Calendar calendar = Calendar.getInstance();

	/**
	 * Column 0 holds only the check box, column 1 the node name, and columns 2 and 3 the CRL's
	 * next-update and this-update dates. Listener registration is ignored, so the viewer is never
	 * told that labels changed.
	 */
	private final ITableLabelProvider tableLabelProvider = new ITableLabelProvider() {

		public void addListener(ILabelProviderListener listener) {
			// ignore
		}

		public void dispose() {
			// ignore
		}

		protected String formatDate(Date date) {
			return DateFormat.getDateInstance().format(date);
		}

		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}

		public String getColumnText(Object element, int columnIndex) {
			// Rows that are not IX509CRLNode instances show empty text in every column.
			if (!(element instanceof IX509CRLNode)) {
				return ""; //$NON-NLS-1$
			}
			if (columnIndex == 1) {
				return ((IX509CRLNode) element).getName();
			}

			if (columnIndex == 2) {
				String result = null;
				// Reading the CRL can throw; an exception, a missing CRL or a missing date all end
				// in "n.a." instead of breaking the table paint.
				try {
					IX509CRL x509CRL = ((IX509CRLNode) element).getX509CRL();
					if ((x509CRL != null) && (x509CRL.getNextUpdate() != null)) {
						calendar.setTime(x509CRL.getNextUpdate());
						result = formatDate(calendar.getTime());
					}
				} catch (Exception e) {
					// ignore
				}
				if (result == null) {
					result = "n.a."; //$NON-NLS-1$
				}
				return result;
			}

			if (columnIndex == 3) {
				String result = null;
				try {
					IX509CRL x509CRL = ((IX509CRLNode) element).getX509CRL();
					if ((x509CRL != null) && (x509CRL.getThisUpdate() != null)) {
						calendar.setTime(x509CRL.getThisUpdate());
						result = formatDate(calendar.getTime());
					}
				} catch (Exception e) {
					// ignore
				}
				if (result == null) {
					result = "n.a."; //$NON-NLS-1$
				}
				return result;
			}

			return null;
		}

		public boolean isLabelProperty(Object element, String property) {
			return false;
		}

		public void removeListener(ILabelProviderListener listener) {
			// ignore
		}
	};

	private CheckboxTableViewer viewer;

	private Button selectOutdatedButton;
	private Button selectAllButton;
	private Button deselectAllButton;

	public SelectCRLsPage() {
		super(PAGE_NAME);
		setTitle(Msg.getString("SelectCRLsPage.Title")); //$NON-NLS-1$
	}

	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		FormLayout layout = new FormLayout();
		SWTTools.configureLayout(layout, false);
		container.setLayout(layout);

		// The first title is empty because column 0 only carries the check box that newCheckList
		// adds.
		final String[] columnTitles = new String[] {
				"",
				Msg.getString("SelectCRLsPage.ColumnName"), //$NON-NLS-1$
				Msg.getString("SelectCRLsPage.ColumnExpires"), //$NON-NLS-1$
				Msg.getString("SelectCRLsPage.ColumnLastUpdate") //$NON-NLS-1$
		};

		viewer = CheckboxTableViewer.newCheckList(container,
				SWT.FULL_SELECTION | SWT.BORDER);

		viewer.getTable().setLinesVisible(true);
		viewer.getTable().setHeaderVisible(true);

		TableColumn column = new TableColumn(viewer.getTable(), SWT.NONE);
		TableColumn column2 = new TableColumn(viewer.getTable(), SWT.NONE);
		TableColumn column3 = new TableColumn(viewer.getTable(), SWT.NONE);
		TableColumn column4 = new TableColumn(viewer.getTable(), SWT.NONE);
		column.setText(columnTitles[0]);
		column2.setText(columnTitles[1]);
		column3.setText(columnTitles[2]);
		column4.setText(columnTitles[3]);
		column.setWidth(35);
		column2.setWidth(350);
		column3.setWidth(120);
		column4.setWidth(120);
		// On resize the adapter keeps the columns at shares of the table width (about 6, 56, 19
		// and 19 percent); the setWidth values above are only the starting sizes.
		TableColumnsSizeAdapter adapter = new TableColumnsSizeAdapter(viewer
				.getTable());
		adapter.addColumn(column, 0.056);
		adapter.addColumn(column2, 0.560);
		adapter.addColumn(column3, 0.192);
		adapter.addColumn(column4, 0.192);

		viewer.setColumnProperties(new String[] { "update", "name", "expires", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				"lastupdate" }); //$NON-NLS-1$

		viewer.setContentProvider(new ArrayContentProvider());
		viewer.setLabelProvider(tableLabelProvider);
		// The input must be a List, because selectOutdated casts viewer.getInput() back to a List
		// of IX509CRLNode.
		viewer.setInput(getCRLs());

		// Runs before the check-state listener is added, so the preselection is not reported
		// through it; selectOutdated refreshes the buttons itself.
		selectOutdated();

		viewer.addCheckStateListener(new ICheckStateListener() {
			public void checkStateChanged(CheckStateChangedEvent event) {
				getContainer().updateButtons();
			}
		});

		Composite buttons = new Composite(container, SWT.NONE);
		final GridLayout buttonsLayout = new GridLayout(3, false);
		SWTTools.configureLayout(buttonsLayout, true);
		buttons.setLayout(buttonsLayout);

		selectOutdatedButton = new Button(buttons, SWT.PUSH);
		selectOutdatedButton.setText(Msg.getString("SelectCRLsPage.LabelSelectOutdated")); //$NON-NLS-1$
		selectOutdatedButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				selectOutdated();
			}
		});

		selectAllButton = new Button(buttons, SWT.PUSH);
		selectAllButton.setText(Msg.getString("SelectCRLsPage.LabelSelectAll")); //$NON-NLS-1$
		selectAllButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				selectAll();
			}
		});

		deselectAllButton = new Button(buttons, SWT.PUSH);
		deselectAllButton.setText(Msg.getString("SelectCRLsPage.LabelDeselectAll")); //$NON-NLS-1$
		deselectAllButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				deselectAll();
			}
		});

		FormData data;

		// The table keeps a 5-pixel margin and leaves 60 pixels at the bottom, where the button
		// row is attached below it.
		data = new FormData();
		data.left = new FormAttachment(0, 5);
		data.right = new FormAttachment(100, -5);
		data.top = new FormAttachment(0, 5);
		data.bottom = new FormAttachment(100, -60);
		viewer.getTable().setLayoutData(data);

		data = new FormData();
		data.left = new FormAttachment(0, 5);
		data.right = new FormAttachment(100, -5);
		data.top = new FormAttachment(viewer.getTable(), 5);
		data.bottom = new FormAttachment(100, -5);
		buttons.setLayoutData(data);

		setControl(container);
	}

	protected void deselectAll() {
		viewer.setAllChecked(false);
		getContainer().updateButtons();
	}

	@SuppressWarnings("unchecked")
	protected List getCRLs() {
		return (List) getArgs().get("crls", Collections.emptyList()); //$NON-NLS-1$
	}

	@Override
	public boolean isPageComplete() {
		if (!isControlCreated()) {
			return false;
		}
		Object[] elements = viewer.getCheckedElements();
		return elements != null && elements.length > 0;
	}

	@Override
	@SuppressWarnings("unchecked")
	protected boolean pageCommit() {
		setCRLs(Arrays.asList(viewer.getCheckedElements()));
		return super.pageCommit();
	}

	protected void selectAll() {
		viewer.setAllChecked(true);
		getContainer().updateButtons();
	}

	@SuppressWarnings("unchecked")
	protected void selectOutdated() {
		viewer.setAllChecked(false);
		List<IX509CRLNode> nodes = (List<IX509CRLNode>) viewer.getInput();
		for (IX509CRLNode node : nodes) {
			if (node.canUpdate()) {
				if (node.isOutdated()) {
					viewer.setChecked(node, node.canUpdate());
				}
			}
		}
		getContainer().updateButtons();
	}

	protected void setCRLs(List list) {
		getArgs().put("crls", list); //$NON-NLS-1$
	}

}
