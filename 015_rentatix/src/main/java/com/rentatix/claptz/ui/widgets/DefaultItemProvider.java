/*
 * Item provider filled from configuration: each nested "item" element becomes a ListItem with its
 * value and label attributes, in document order.
 */
package com.rentatix.claptz.ui.widgets;

import de.obvara.tools.collection.IterableTools;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementConfigurable;

import java.util.ArrayList;
import java.util.List;

public class DefaultItemProvider implements IItemProvider, IElementConfigurable {

	private List<IItem> items = new ArrayList<IItem>();

	public DefaultItemProvider() {
		super();
	}

	public void configure(IElement element) throws ConfigurationException {
		for (IElement elementItem : IterableTools.in(element.elementIterator("item"))) {
			ListItem item = new ListItem();
			// Missing attributes give a null value or label; configure only appends, so calling it
			// twice duplicates the items.
			item.setValue(elementItem.attributeValue("value",null));
			item.setLabel(elementItem.attributeValue("label",null));
			items.add(item);
		}
	}

	@Override
	public List<IItem> getItems() {
		// Returns a copy, leaving the stored items unchanged.
		return new ArrayList<IItem>(items);
	}

}
