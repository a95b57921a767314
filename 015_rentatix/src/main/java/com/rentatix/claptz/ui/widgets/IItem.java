package com.rentatix.claptz.ui.widgets;

/**
 * An item has a label to show and a value to store.
 */
public interface IItem {

	/**
	 * @return the label
	 */
	public String getLabel();

	/**
	 * @return the value
	 */
	public String getValue();

}
