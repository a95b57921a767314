/*
 * Leaf component with a fixed size that refuses vertical splitting by returning null.
 */
package de.obvara.layout;

import java.util.List;

public class LayoutPrimitive extends LayoutComponent {

	public LayoutPrimitive(float width, float height) {
		super();
		setWidth(width);
		setHeight(height);
	}

	public List splitVertical(float dy, boolean reversed) {
		return null;
	}

}
