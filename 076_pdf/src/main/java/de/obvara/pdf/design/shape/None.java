/*
 * Shape that emits no content; create still runs the inherited init with the given args before
 * returning it.
 */
package de.obvara.pdf.design.shape;

import de.obvara.pdf.content.common.CSCreator;
import de.obvara.tools.functor.IArgs;

/**
 * A dummy shape that draws nothing.
 * 
 */
public class None extends Shape {

	public static None create(IArgs args) {
		None shape = new None();
		shape.init(args);
		return shape;
	}

	protected None() {
	}

	/**
	 * Draw nothing
	 */
	@Override
	protected void drawContent(IDrawContext drawContext, CSCreator creator) {
	}
}
