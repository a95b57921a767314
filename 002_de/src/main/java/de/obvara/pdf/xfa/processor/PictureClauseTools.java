package de.obvara.pdf.xfa.processor;

import de.obvara.pdf.xfa.model.XMLModelException;
import de.obvara.pdf.xfa.model.template.Field;
import de.obvara.pdf.xfa.model.template.Value;
import de.obvara.pdf.xfa.model.template.ValueObject;

public class PictureClauseTools {

	/**
	 * Return an auto generated category hint for the content of field. This is
	 * based on the value the field holds. If no field image type is possible (
	 * e.g. the field has no value) this method will return <i>null</i>.
	 * 
	 * @param field
	 *            The field to return the category hint for.
	 * 
	 * @throws XMLModelException
	 * 
	 * @return The XFA category of the field value or <i>null</i> if no hint
	 *         could be determined.
	 */
	public static String getPictureCategoryHint(Field field)
			throws XMLModelException {
		// A field without a value gives no hint, and the formatter then chooses a category from
		// the pattern alone.
		Value value = field.getValue();
		if (value == null) {
			return null;
		}
		ValueObject dataType = value.getDataType();
		// Date is tested before datetime, so a type that reports both gets the "date" hint.
		if (dataType.isTypeDate()) {
			return "date"; //$NON-NLS-1$
		}
		if (dataType.isTypeDateTime()) {
			return "datetime"; //$NON-NLS-1$
		}
		// Decimal, float and integer types all give the same "num" hint.
		if (dataType.isTypeDecimal()) {
			return "num"; //$NON-NLS-1$
		}
		if (dataType.isTypeFloat()) {
			return "num"; //$NON-NLS-1$
		}
		if (dataType.isTypeInteger()) {
			return "num"; //$NON-NLS-1$
		}
		if (dataType.isTypeTime()) {
			return "time"; //$NON-NLS-1$
		}
		return null;
	}

}
