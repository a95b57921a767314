package de.obvara.tools.form.model;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;

/**
 * The value of a field of a form.
 * <p>
 * Args form: <code>{field: {...}, form: {...}, value: ...}</code>, where the field is given by
 * its args (see {@link CommonField#createFromArgs(Form, IArgs)}) or, within a
 * {@link FormValue}, by its id.
 */
public class FieldValue {

	public static final String ARG_FIELD = "field"; //$NON-NLS-1$

	public static final String ARG_FORM = "form"; //$NON-NLS-1$

	public static final String ARG_VALUE = "value"; //$NON-NLS-1$

	/**
	 * The field value of <code>args</code>, null for null args or args without field.
	 */
	public static FieldValue createFromArgs(IArgs args) {
		if (args == null) {
			return null;
		}
		// Without field args there is nothing to bind the value to, so the whole value is null.
		IArgs fieldArgs = ArgTools.getArgs(args, ARG_FIELD, null);
		if (fieldArgs == null) {
			return null;
		}
		// A missing form gives an empty form, so the field always belongs to one.
		Form form = Form.createFromArgs(ArgTools.getArgs(args, ARG_FORM, null));
		CommonField field = CommonField.createFromArgs(form, fieldArgs);
		return new FieldValue(field, args.get(ARG_VALUE));
	}

	private final CommonField field;

	private final Object value;

	public FieldValue(CommonField field, Object value) {
		super();
		this.field = field;
		this.value = value;
	}

	public CommonField getField() {
		return field;
	}

	/**
	 * The value as text: numbers and dates in the format of the field (if it has one), empty
	 * for null.
	 */
	public String getFormattedValue() {
		if (value == null) {
			return ""; //$NON-NLS-1$
		}
		String format = field.getFormat();
		// An empty format counts as none; values other than Number or Date ignore the format.
		if (format != null && !format.isEmpty()) {
			if (value instanceof Number) {
				// A formatter is built per call, so none is shared between threads; an invalid
				// pattern throws IllegalArgumentException.
				return new DecimalFormat(format).format(value);
			}
			if (value instanceof Date) {
				return new SimpleDateFormat(format).format((Date) value);
			}
		}
		return String.valueOf(value);
	}

	public Object getValue() {
		return value;
	}

	@Override
	public String toString() {
		return "FieldValue [field=" + field + ", value=" + value + "]"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}
