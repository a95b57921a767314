/*
 * Lets the user choose one preference value from a list of items. configure decides where the
 * items come from. createControl builds a label and a read-only combo filled from that provider,
 * then selects the item whose value matches the stored string. commit writes the chosen item's
 * value back or removes the property. configure or setItemProvider must run before createControl,
 * which reads the provider.
 */
package com.rentatix.claptz.common.preferences.swt;

import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.functor.Args;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class ComboControl extends CommonControl {
	private static final ILogger Log = PACKAGE.Log;
	private ComboViewer combo;
	private IListItemProvider itemProvider;

	public ComboControl(IPreferences rootNode) {
		super(rootNode);
	}

	@Override
	public void commit() {
		IStructuredSelection selection = (IStructuredSelection) combo
				.getSelection();
		// With no selection, the property is removed rather than stored as empty, so a stored
		// value that matched no item is dropped on commit.
		if (selection == null || selection.isEmpty()) {
			getPreferencesNode().remove(getProperty());
		} else {
			IListItem item = (IListItem) selection.getFirstElement();
			getPreferencesNode().put(getProperty(),item.getValue());
		}
	}

	@Override
	public void configure(IElement element) throws ConfigurationException {
		super.configure(element);

		// check if we have an itemprovider
		// if not then we take our own StaticListItemProvider
		// and configure it

		if (element.attribute("itemprovider") != null) { //$NON-NLS-1$
			try {
				itemProvider = ElementTools.createObject(element, "itemprovider", //$NON-NLS-1$
						IListItemProvider.class, null, Args.create());
			} catch (ObjectCreationException e1) {
				Log.log(Level.WARN, e1.getMessage(), new Object[] { e1 });
			}
		}
		// Falls back to a StaticListItemProvider configured from the same element, either when no
		// attribute is given or when creation failed. A provider already set through
		// setItemProvider is kept.
		if (itemProvider == null) {
			itemProvider = new StaticListItemProvider();
			StaticListItemProvider staticProvider = (StaticListItemProvider) itemProvider;
			staticProvider.configure(element);
		}
	}

	@Override
	public void createControl(Composite composite) {
		Label label = new Label(composite, SWT.NONE);
		label.setText(getLabel());
		label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));

		// READ_ONLY stops the user from typing a value that matches no item.
		Combo parentCombo = new Combo(composite, SWT.BORDER | SWT.READ_ONLY);
		parentCombo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		this.combo = new ComboViewer(parentCombo);
		this.combo.setContentProvider(new ArrayContentProvider());
		this.combo.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				return ((IListItem) element).getLabel();
			}
		});
		this.combo.setInput(getItemProvider().getListItems());

		selectItem(getPreferencesValue());

		if (getTip() != null && !getTip().trim().equals("")) { //$NON-NLS-1$
			parentCombo.setToolTipText(getTip());
		}
	}

	public IListItemProvider getItemProvider() {
		return itemProvider;
	}

	protected void selectItem(String item) {
		if (item != null) {
			// Assumes the provider returned a List, and matches items by value, not by label. For
			// example, a stored "b" with items a and b selects the second item; a stored "z" or
			// null clears the selection.
			List<IListItem> items = (List<IListItem>) combo.getInput();
			for (IListItem i : items) {
				if (item.equals(i.getValue())) {
					combo.setSelection(new StructuredSelection(i));
					return;
				}
			}
		}
		combo.setSelection(null);
	}

	public void setItemProvider(IListItemProvider itemProvider) {
		this.itemProvider = itemProvider;
	}
}
