/*
 * Turns a form field value into a Shape by offering it to a fixed list of factories, filled once
 * in a static block.
 */
package de.obvara.pdf.design.shape;

import de.obvara.tools.form.model.FieldValue;

import java.util.ArrayList;
import java.util.List;

/**
 * Factories for creating the right Shapes.
 * 
 */
public class ShapeFactories {

	private static final List<IShapeFactory> REGISTRY = new ArrayList<IShapeFactory>();

	static {
		REGISTRY.add(new TextShapeFactory());
		REGISTRY.add(new CheckboxShapeFactory());
		REGISTRY.add(new NumberShapeFactory());
		REGISTRY.add(new DateTimeShapeFactory());
		REGISTRY.add(new ImageShapeFactory());
		REGISTRY.add(new SignatureShapeFactory());
	}

	public static Shape createShape(FieldValue value) {
		// The factories are tried in registration order and the first one that returns a shape
		// wins; null means none handled the value.
		for (IShapeFactory factory : REGISTRY) {
			Shape shape = factory.createShape(value);
			if (shape != null) {
				return shape;
			}
		}
		return null;
	}

	private ShapeFactories() {
	}
}
