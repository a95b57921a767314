/*
 * Serves date-time fields with the text-based shape building inherited from TextBasedShapeFactory.
 */
package de.obvara.pdf.design.shape;

import de.obvara.tools.form.model.FieldType;
import de.obvara.tools.form.model.FieldTypes;

/**
 * {@link Shape} factory for DateTime fields.
 */
public class DateTimeShapeFactory extends TextBasedShapeFactory {

	@Override
	protected FieldType getFieldType() {
		return FieldTypes.DATETIME;
	}

}
