/*
 * A group shape created from its arguments like the other shapes. Its draw override paints
 * nothing, so a group adds no content to an appearance.
 */
package de.obvara.pdf.design.shape;

import de.obvara.pdf.content.common.CSCreator;
import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;

import java.awt.geom.Point2D;
import java.util.List;

/**
 * A shape consisting of a list of child shapes.
 * 
 */
public class Group extends Shape {

	private List<Shape> shapes;

	/**
	 * Creates the group and lets init read its arguments, including the "shapes" list.
	 */
	public static Shape create(IArgs args) {
		Group shape = new Group();
		shape.init(args);
		return shape;
	}

	@Override
	protected void init(IArgs args) {
		super.init(args);
		ArgTools.getList(args, "shapes", null);
	}

	@Override
	public void draw(
			ShapeAppearanceCreator appearanceCreator, 
			CSCreator creator,
			PDAnnotation annotation, 
			Point2D containerSize) {
		// child shapes are not rendered
	}

}
