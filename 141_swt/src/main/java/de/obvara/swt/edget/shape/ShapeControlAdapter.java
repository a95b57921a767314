package de.obvara.swt.edget.shape;

import java.awt.Shape;

/**
 * Receives what happens to the shape of a {@link ShapeEdget}; all methods do nothing here.
 */
public class ShapeControlAdapter {

	/**
	 * Extend this and override only the calls needed; each call gets the edget, so one adapter can
	 * serve several edgets.
	 */
	public ShapeControlAdapter() {
		super();
	}

	/**
	 * The user cancelled the gesture (escape key).
	 */
	public void canceled(ShapeEdget edget) {
	}

	/**
	 * The user double clicked the shape.
	 */
	public void defaultSelected(ShapeEdget edget) {
	}

	/**
	 * The user completed a gesture; <code>shape</code> is the result in model coordinates.
	 */
	public void shapeChanged(ShapeEdget edget, Shape shape) {
	}

	/**
	 * The user started a gesture.
	 */
	public void startGesture(ShapeEdget edget) {
	}

}
