package com.rentatix.instrument.selection;

import java.awt.geom.Rectangle2D;

/**
 * If on position may be located in multiple elements.
 */
public abstract class SmallestFirstDecomposer implements IDecomposer {

	@Override
	public Object getElementAt(double x, double y) {
		Object[] elements = getElementsAt(x, y);
		if (elements == null) {
			return null;
		}
		Object selected = null;
		Rectangle2D selectedBounds = null;
		// find the element with the smallest area containing the position,
		// null if there is none
		for (int i = 0; i < elements.length; i++) {
			Object item = elements[i];
			Rectangle2D r = getBounds(item);
			// Elements whose bounds do not contain the point are ignored; getBounds must not
			// return null here.
			if (r.contains(x, y)) {
				if (selected == null) {
					selected = item;
					selectedBounds = r;
				} else {
					double a1 = selectedBounds.getWidth() * selectedBounds.getHeight();
					double a2 = r.getWidth() * r.getHeight();
					// On equal area the earlier element in the array is kept, e.g. two 10 by 10
					// bounds keep the first.
					if (a2 < a1) {
						selected = item;
						selectedBounds = r;
					}
				}
			}
		}
		return selected;
	}

	/**
	 * The elements to search the one to return
	 * 
	 * @param x
	 * @param y
	 */
	protected abstract Object[] getElementsAt(double x, double y);
}
