package de.obvara.pdf.design.shape;

import de.obvara.tools.form.model.FieldType;
import de.obvara.tools.form.model.FieldTypes;

/**
 * Factory to create {@link Shape}s for fields of type text.
 * Returns a {@link Text} shape.
 */
public class TextShapeFactory extends TextBasedShapeFactory {

	@Override
	protected FieldType getFieldType() {
		// Binds this factory to text fields.
		return FieldTypes.TEXT;
	}

}
