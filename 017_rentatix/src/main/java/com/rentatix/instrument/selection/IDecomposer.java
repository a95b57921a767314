package com.rentatix.instrument.selection;

import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.util.List;

/**
 * Each element of this type is able to evaluate if/which element of a model is
 * at a specific position in a canvas/view.
 */
public interface IDecomposer {

	/**
	 * May return null when the element has no bounds; callers skip it then.
	 */
	Rectangle2D getBounds(Object element);

	Object getElementAt(double x, double y);

	/**
	 * Elements whose area meets the given shape, used for rectangle and range selection.
	 */
	List getElementsWithin(Shape shape);

}
