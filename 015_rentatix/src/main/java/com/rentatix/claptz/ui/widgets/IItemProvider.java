/*
 * Supplies a list of items, each with a label and a value.
 */
package com.rentatix.claptz.ui.widgets;

import java.util.List;

public interface IItemProvider {

	/**
	 * @return the items
	 */
	public List<IItem> getItems();
	
}
