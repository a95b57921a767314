package com.rentatix.instrument.selection;

/**
 * Managing the item that is currently in focus.
 */
public interface IFocusSupport {

	void addListener(IFocusListener listener);

	void removeListener(IFocusListener listener);

	/**
	 * Code may call this method to change the current focus
	 * 
	 * @param element
	 *            The new element that should be in focus or null
	 */
	void setFocus(Object element, boolean value);

}
