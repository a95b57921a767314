/*
 * Shows the entries of an IInfoSet as title and text pairs, in a form chosen once in the
 * constructor: a grid of bold labels with read-only text, or a two-column table viewer. The
 * entries are read only at construction, so later changes to the set are not shown. A dispose
 * listener frees the bold font that the grid form creates.
 */
package com.rentatix.security.app.validation.details;

import de.obvara.security.validation.IInfo;
import de.obvara.security.validation.IInfoSet;
import de.obvara.tools.swt.SWTTableTools;
import de.obvara.tools.swt.SWTTools;

import java.util.Iterator;

import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;

public class InfoSetControl extends Composite {

	/**
	 * Created only in the grid form and null in table form, which onDispose allows for.
	 */
	private Font fontBold;

	private final IInfoSet infoSet;

	public InfoSetControl(Composite parent, IInfoSet infoSet, boolean table) {
		super(parent, SWT.NONE);
		this.infoSet = infoSet;
		if (table) {
			initializeTable();
		} else {
			initializeStructured();
		}
		addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				onDispose();
			}
		});
	}

	protected void addStructuredEntry(String label, String value, Composite parent) {
		Label title = new Label(parent, SWT.SHADOW_OUT);
		// A colon is appended to every title.
		title.setText(label + ":"); //$NON-NLS-1$
		title.setFont(fontBold);
		title.setLayoutData(new GridData(SWT.NONE, SWT.TOP, false, false));
		Text text = new Text(parent, SWT.WRAP | SWT.READ_ONLY);
		text.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
		// A null value leaves the text field empty.
		if (value != null) {
			text.setText(value);
		}
	}

	@SuppressWarnings("unchecked")
	public IInfoSet getInfoSet() {
		return infoSet;
	}

	private void initializeStructured() {
		GridLayout grid = new GridLayout();
		SWTTools.configureLayout(grid, false);
		setLayout(grid);
		Composite line = new Composite(this, SWT.NONE);
		line.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// Two columns, so each label and text pair fills one row, with the text taking the extra
		// width.
		grid = new GridLayout(2, false);
		SWTTools.configureLayout(grid, false);
		line.setLayout(grid);
		// The bold font is derived from the first FontData of the system font; a Font built this
		// way must be disposed, which onDispose does.
		FontData fontData = getDisplay().getSystemFont().getFontData()[0];
		fontData.setStyle(SWT.BOLD);
		fontBold = new Font(getDisplay(), fontData);
		Iterator it = getInfoSet().iterator();
		while (it.hasNext()) {
			// Every element of the set is cast to IInfo.
			IInfo item = (IInfo) it.next();
			addStructuredEntry(item.getTitle(), item.getText(), line);
		}
	}

	private void initializeTable() {
		setLayout(new FillLayout());
		final TableViewer viewer = new TableViewer(this, SWT.BORDER
				| SWT.FULL_SELECTION);
		viewer.getTable().setLinesVisible(true);
		viewer.getTable().setHeaderVisible(true);
		TableColumn titleColumn = new TableColumn(viewer.getTable(), SWT.NONE);
		TableColumn textColumn = new TableColumn(viewer.getTable(), SWT.NONE);
		titleColumn.setText(getInfoSet().getTitleLabel());
		textColumn.setText(getInfoSet().getTextLabel());

		// Starting widths only; pack at the end replaces them once the rows are in.
		titleColumn.setWidth(170);
		textColumn.setWidth(170);
		SWTTableTools.enableCopy(viewer);

		viewer.setContentProvider(new IStructuredContentProvider() {

			@Override
			public void dispose() {
			}

			@SuppressWarnings("unchecked")
			@Override
			public Object[] getElements(Object inputElement) {
				// The viewer's input must be an IInfoSet, and its infos become the rows.
				return ((IInfoSet) inputElement).getInfos().toArray();
			}

			@Override
			public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			}
		});
		viewer.setLabelProvider(new ITableLabelProvider() {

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
				// Column 0 shows the title and column 1 the text; any other column or element gets
				// no text.
				if ((element instanceof IInfo) && (columnIndex == 0)) {
					return ((IInfo) element).getTitle();
				} else if ((element instanceof IInfo) && (columnIndex == 1)) {
					return ((IInfo) element).getText();
				}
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
		// Input is set only after both providers are in place, then the table refreshes and the
		// columns are packed to fit the content.
		viewer.setInput(getInfoSet());
		viewer.refresh(true);
		titleColumn.pack();
		textColumn.pack();
	}

	protected void onDispose() {
		if (fontBold != null) {
			// The isDisposed check keeps the font from being disposed twice.
			if (!fontBold.isDisposed()) {
				fontBold.dispose();
			}
		}
	}
}
