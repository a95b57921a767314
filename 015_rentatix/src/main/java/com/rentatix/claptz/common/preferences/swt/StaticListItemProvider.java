/*
 * Supplies a fixed list of choices read from the "item" children of its configuration element.
 */
package com.rentatix.claptz.common.preferences.swt;

import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementConfigurable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class StaticListItemProvider implements IListItemProvider,
		IElementConfigurable {

	/**
	 * Filled only by configure; each call appends, so configuring twice duplicates the items.
	 */
	private List<IListItem> listItems = new ArrayList<IListItem>();

	public StaticListItemProvider() {

	}

	public List<IListItem> getListItems() {
		// Returns a new list so callers cannot change the stored list, although the items
		// themselves are shared.
		return new ArrayList<IListItem>(listItems);
	}

	public void configure(IElement element) throws ConfigurationException {
		Iterator iter = element.elementIterator("item"); //$NON-NLS-1$
		while (iter.hasNext()) {
			IElement item = (IElement) iter.next();
			ListItem listItem = new ListItem();
			listItem
					.setValue(item.attributeValue("value", null)); //$NON-NLS-1$
			listItem.setLabel(item.attributeValue("label", null)); //$NON-NLS-1$
			listItems.add(listItem);
		}
	}
}
