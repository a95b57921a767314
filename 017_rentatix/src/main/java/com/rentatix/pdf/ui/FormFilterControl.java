package com.rentatix.pdf.ui;

import com.rentatix.document.pdf.FormFilter;
import com.rentatix.document.pdf.IFieldSet;

import de.obvara.pdf.design.widget.IFieldReference;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

/**
 * Lets the user choose which form fields of a field set a filter covers: all fields, only the
 * checked ones (include) or all but the checked ones (exclude). The field list is only
 * enabled for include and exclude.
 */
public class FormFilterControl extends Composite {

	private IFieldSet fieldSet;

	/**
	 * Index i here belongs to table item i; getFields and setFieldNames rely on this.
	 */
	private final List<IFieldReference> references = new ArrayList<IFieldReference>();

	private final Button[] filterButtons;

	/**
	 * filterButtons[i] selects filters[i], and the buttons fill the grid row in this order.
	 */
	private final FormFilter[] filters = { FormFilter.ALL, FormFilter.INCLUDE, FormFilter.EXCLUDE };

	private final Table fieldTable;

	public FormFilterControl(Composite parent, int style, IFieldSet fieldSet) {
		super(parent, style);
		// One grid column per radio button; the table below spans all of them.
		setLayout(new GridLayout(filters.length, false));
		filterButtons = new Button[filters.length];
		for (int i = 0; i < filters.length; i++) {
			filterButtons[i] = new Button(this, SWT.RADIO);
			filterButtons[i].setText(filters[i].getLabel());
			filterButtons[i].addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					updateEnabled();
				}
			});
		}
		fieldTable = new Table(this, SWT.CHECK | SWT.BORDER | SWT.V_SCROLL);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		gridData.horizontalSpan = filters.length;
		fieldTable.setLayoutData(gridData);
		setFieldSet(fieldSet);
		// Starts with ALL, so the field list starts disabled.
		setFilter(FormFilter.ALL);
	}

	/**
	 * The references of the checked fields, in list order.
	 */
	public List<IFieldReference> getFields() {
		List<IFieldReference> result = new ArrayList<IFieldReference>();
		TableItem[] items = fieldTable.getItems();
		for (int i = 0; i < items.length; i++) {
			if (items[i].getChecked()) {
				result.add(references.get(i));
			}
		}
		return result;
	}

	/**
	 * The (qualified) names of the checked fields, in list order.
	 */
	public List<String> getFieldNames() {
		List<String> result = new ArrayList<String>();
		for (IFieldReference reference : getFields()) {
			result.add(getName(reference));
		}
		return result;
	}

	public IFieldSet getFieldSet() {
		return fieldSet;
	}

	/**
	 * The chosen filter.
	 */
	public FormFilter getFilter() {
		for (int i = 0; i < filters.length; i++) {
			if (filterButtons[i].getSelection()) {
				return filters[i];
			}
		}
		// With no button selected, the filter counts as ALL.
		return FormFilter.ALL;
	}

	/**
	 * Checked fields are matched by this name, so checks carry over between field sets. The
	 * qualified name of the resolved field wins over the name kept in the reference.
	 */
	protected String getName(IFieldReference reference) {
		if (reference.getField() != null) {
			return reference.getField().getQualifiedName();
		}
		return reference.getFieldName();
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// Enabling all children would enable the table too; updateEnabled disables it again under
		// ALL.
		for (Control child : getChildren()) {
			child.setEnabled(enabled);
		}
		updateEnabled();
	}

	/**
	 * Lists the fields of <code>fieldSet</code>; fields checked before stay checked.
	 */
	public void setFieldSet(IFieldSet fieldSet) {
		// The checked names are saved before the list is cleared, then applied again by name;
		// names missing from the new set are dropped. An empty list gives null, so nothing gets
		// checked.
		List<String> checked = references.isEmpty() ? null : getFieldNames();
		this.fieldSet = fieldSet;
		references.clear();
		fieldTable.removeAll();
		for (IFieldReference reference : fieldSet.getFields()) {
			references.add(reference);
			TableItem item = new TableItem(fieldTable, SWT.NONE);
			// String.valueOf turns a null name into "null", since SWT rejects a null item text.
			item.setText(String.valueOf(getName(reference)));
		}
		setFieldNames(checked);
	}

	/**
	 * Checks exactly the fields named in <code>names</code> (null checks none).
	 */
	public void setFieldNames(List<String> names) {
		TableItem[] items = fieldTable.getItems();
		for (int i = 0; i < items.length; i++) {
			// Matching is by name, so fields sharing a name are checked or unchecked together.
			items[i].setChecked(names != null && names.contains(getName(references.get(i))));
		}
	}

	public void setFilter(FormFilter filter) {
		for (int i = 0; i < filters.length; i++) {
			filterButtons[i].setSelection(filters[i] == filter);
		}
		updateEnabled();
	}

	/**
	 * The field list counts only for include and exclude.
	 */
	protected void updateEnabled() {
		// The table is enabled only while the control is enabled and the filter is not ALL.
		fieldTable.setEnabled(getEnabled() && getFilter() != FormFilter.ALL);
	}
}
