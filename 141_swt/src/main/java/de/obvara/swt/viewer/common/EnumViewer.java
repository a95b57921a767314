package de.obvara.swt.viewer.common;

import de.obvara.tools.enumeration.EnumItem;
import de.obvara.tools.enumeration.EnumMeta;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Selects an item of an enumeration ({@link EnumMeta}) in a read only drop down list. Items can
 * be excluded with {@link #reject(EnumItem)}.
 * 
 * @param <T>
 *            the enumeration type shown
 */
public class EnumViewer<T> extends Viewer<EnumItem> {

	private Combo combo;

	/**
	 * Parallel to the combo entries: combo index i is items.get(i).
	 */
	private List<EnumItem> items;

	private EnumMeta<?> meta;

	private Set<EnumItem> rejected;

	public EnumViewer(Composite parent) {
		this(parent, SWT.NONE);
	}

	public EnumViewer(Composite parent, int style) {
		super(parent, style);
	}

	@Override
	protected void basicUpdateModel() {
		super.basicUpdateModel();
		int index = combo.getSelectionIndex();
		// No selection gives null.
		basicSetValue(index < 0 ? null : items.get(index));
	}

	@Override
	protected void basicUpdateView() {
		super.basicUpdateView();
		List<String> labels = new ArrayList<String>();
		items.clear();
		if (meta != null) {
			for (EnumItem item : meta.getItems()) {
				if (rejected != null && rejected.contains(item)) {
					continue;
				}
				items.add(item);
				labels.add(item.getLabel());
			}
		}
		combo.setItems(labels.toArray(new String[labels.size()]));
		// A value not offered (rejected or of another enumeration) selects nothing; the next
		// updateModel then turns it into null.
		int index = items.indexOf(basicGetValue());
		if (index >= 0) {
			combo.select(index);
		} else {
			combo.deselectAll();
		}
	}

	@Override
	protected Control createControl(Composite parent, int style) {
		// Read only, so the selection index always points into items.
		combo = new Combo(parent, style | SWT.READ_ONLY | SWT.DROP_DOWN);
		combo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				updateModel();
				triggerValueChanged();
			}
		});
		return combo;
	}

	public EnumItem getEnumItem() {
		return getValue();
	}

	public EnumMeta<?> getEnumMeta() {
		return meta;
	}

	@Override
	public EnumItem getValue() {
		updateModel();
		return super.getValue();
	}

	/**
	 * Do not offer <code>item</code>.
	 */
	public void reject(EnumItem item) {
		if (rejected == null) {
			rejected = new HashSet<EnumItem>();
		}
		rejected.add(item);
		// Rejecting the current value clears the selection.
		updateView();
	}

	public void setEnumItem(EnumItem item) {
		setValue(item);
	}

	/**
	 * Offer the items of <code>meta</code>; a value outside the enumeration is replaced by its
	 * default item.
	 */
	public void setEnumMeta(EnumMeta<?> meta) {
		this.meta = meta;
		EnumItem value = basicGetValue();
		// Compared by identity: a null value or one of another enumeration is replaced by its
		// default.
		if (meta != null && (value == null || value.getMeta() != meta)) {
			basicSetValue(meta.getDefault());
		}
		updateView();
	}

	/**
	 * The members are made here, before the control is created (field initializers would run
	 * only after it).
	 */
	@Override
	protected void initMemberVariables(Object... args) {
		super.initMemberVariables(args);
		items = new ArrayList<EnumItem>();
	}

}
