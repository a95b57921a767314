package com.rentatix.instrument.selection;

/**
 * If on position may be located in multiple elements.
 */
public abstract class TopmostFirstDecomposer implements IDecomposer {

	@Override
	public Object getElementAt(double x, double y) {
		Object[] elements = getElementsAt(x, y);
		if (elements == null || elements.length == 0) {
			return null;
		}
		// The last array entry counts as topmost; an empty array gives null.
		return elements[elements.length - 1];
	}

	/**
	 * The elements to search the one to return
	 * 
	 * @param x
	 * @param y
	 */
	abstract protected Object[] getElementsAt(double x, double y);

}
