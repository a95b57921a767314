package de.obvara.pdf.design.shape;

import de.obvara.tools.form.model.FieldType;
import de.obvara.tools.form.model.FieldTypes;

/**
 * A Shape factory for number values.
 */
public class NumberShapeFactory extends TextBasedShapeFactory {

	@Override
	protected FieldType getFieldType() {
		// All rendering comes from the text-based factory; only the field type differs.
		return FieldTypes.NUMBER;
	}

}
