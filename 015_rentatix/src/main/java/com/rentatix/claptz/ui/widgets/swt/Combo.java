/*
 * Shows a read-only drop-down of IItem objects from an item provider through a JFace ComboViewer.
 * The model and the configured value hold the item's string value, while the viewer shows each
 * item's label. configure reads the initial value and can build a provider from a nested
 * "itemProvider" element. createControl loads the items and preselects the configured value, and
 * initialize reselects from the model. apply stores the selected item's value, or null, in the
 * model.
 */
package com.rentatix.claptz.ui.widgets.swt;

import com.rentatix.claptz.ui.widgets.DefaultItemProvider;
import com.rentatix.claptz.ui.widgets.IItem;
import com.rentatix.claptz.ui.widgets.IItemProvider;

import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.functor.Args;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.yalf.api.ILogger;

import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;

public class Combo extends CommonSWTComponent {

	private static final ILogger Log = PACKAGE.Log;

	private String value;

	private ComboViewer combo;

	private IItemProvider itemProvider;

	@Override
	public boolean apply() {
		IStructuredSelection selection = (IStructuredSelection) combo
				.getSelection();
		String value = null;
		// An empty selection, for example when no item matched, stores null in the model.
		if (selection != null && !selection.isEmpty()) {
			IItem toValue = (IItem) selection.getFirstElement();
			value = toValue.getValue();
		}
		setModelValue(value);
		return super.apply();
	}

	@Override
	public void configure(IElement element) throws ConfigurationException {
		super.configure(element);
		setValue(element.attributeValue("value", null));
		IElement itemProviderElement = element.element("itemProvider");
		if (itemProviderElement != null) {
			try {
				setItemProvider(ElementTools
						.createObject(itemProviderElement, IItemProvider.class,
								null, Args.create()));
			} catch (ObjectCreationException e) {
				// A provider that cannot be created is only logged; getItemProvider then falls
				// back to DefaultItemProvider.
				Log.warn(e.getMessage(), e);
			}
		}
	}

	@Override
	public void createControl() {
		org.eclipse.swt.widgets.Combo control = new org.eclipse.swt.widgets.Combo(
				getParentComposite(), SWT.READ_ONLY | SWT.BORDER);
		setImpl(control);
		control.setLayoutData(new GridData(SWT.FILL,
				SWT.NONE, true, false));
		combo = new ComboViewer(control);
		combo.setContentProvider(new ArrayContentProvider());
		combo.setLabelProvider(new LabelProvider() {

			@Override
			public String getText(Object o) {
				return ((IItem) o).getLabel();
			}
		});
		if (!StringTools.isEmpty(getTip())) {
			control.setToolTipText(getTip());
		}
		// The items are loaded once here, and the viewer keeps this list as its input, which
		// selectItem scans later.
		combo.setInput(getItemProvider().getItems());
		if (getValue() != null) {
			selectItem(getValue());
		}
	}

	public IItemProvider getItemProvider() {
		// This lazy default means createControl always has a provider to read items from.
		if (itemProvider == null) {
			itemProvider = new DefaultItemProvider();
		}
		return itemProvider;
	}

	public String getValue() {
		return value;
	}

	@Override
	public void initialize() {
		String modelValueString = getModelValueString();
		if (modelValueString != null) {
			selectItem(modelValueString);
		}
	}

	protected void selectItem(String value) {
		// Items are matched by value in list order, and the first match wins; for example, "b"
		// with items valued "a", "b", "b" selects the second item.
		for (IItem item : (List<IItem>) combo.getInput()) {
			if ((value == null && item.getValue() == null)
					|| value.equals(item.getValue())) {
				combo.setSelection(new StructuredSelection(item));
				return;
			}
		}
		// When no item matches, the selection is cleared, so a later apply stores null.
		combo.setSelection(null);
	}

	public void setItemProvider(IItemProvider itemProvider) {
		this.itemProvider = itemProvider;
	}

	public void setValue(String value) {
		this.value = value;
	}

}
