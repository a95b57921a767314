package de.obvara.pdf.design.shape;

import de.obvara.tools.form.model.FieldValue;

/**
 * Factory for {@link Shape} objects to support {@link FieldValue} field
 * declaration on the design side.
 * 
 */
public interface IShapeFactory {

	/**
	 * Returns the shape for the given field value. The common base returns null when the field
	 * type does not match.
	 */
	public Shape createShape(FieldValue value);

}
