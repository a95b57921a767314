package com.rentatix.claptz.common.widget;

public interface IWidgetItemOutlet {

	/**
	 * @return Get the array of factories of the receiver in no particular order.
	 */
	public IWidgetItemFactory[] getWidgetItemFactories();

	/**
	 * Returns the factory registered under name, or null when none is.
	 */
	public IWidgetItemFactory lookupWidgetItemFactory(String name);

	/**
	 * Register a named IWidgetItemFactory
	 * 
	 * @param name
	 * @param factory
	 */
	public void registerWidgetItemFactory(String name,
			IWidgetItemFactory factory);

}
