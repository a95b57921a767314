package de.obvara.layout;

import java.awt.geom.Rectangle2D;
import java.util.List;

/**
 * A layout component made of other components; its bounds enclose its children.
 */
public interface ILayoutContainer extends ILayoutComponent {

	void add(ILayoutComponent component);

	/**
	 * TextLayouter takes the last child as the last one added, so the order of addition matters.
	 */
	ILayoutComponent[] children();

	Aligner createAligner(Rectangle2D bbox);

	List<ILayoutComponent> getChildren();

	boolean isFixed();

	boolean remove(ILayoutComponent component);

	int size();
}
