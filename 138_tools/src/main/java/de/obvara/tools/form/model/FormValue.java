package de.obvara.tools.form.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import de.obvara.tools.expression.EvaluationException;
import de.obvara.tools.expression.IStringEvaluator;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;

/**
 * The values of the fields of a form.
 * <p>
 * Args form: <code>{form: {...}, values: [{field: "fieldId", value: ...}, ...]}</code>; a
 * value may also give its field by args.
 */
public class FormValue {

	public static final String ARG_FORM = "form"; //$NON-NLS-1$

	public static final String ARG_VALUES = "values"; //$NON-NLS-1$

	/**
	 * Carries an evaluation failure out of the expansion function.
	 */
	private static final class ExpansionFailure extends RuntimeException {
		/**
		 * Unchecked carrier that lets an EvaluationException leave the lambda given to applyDeep;
		 * expandValues unwraps it.
		 */
		private static final long serialVersionUID = 1L;

		ExpansionFailure(EvaluationException cause) {
			super(cause);
		}
	}

	/**
	 * The form value of <code>args</code>, null for null args.
	 * 
	 * @throws IllegalArgumentException
	 *             for a value of an unknown field
	 */
	public static FormValue createFromArgs(IArgs args) {
		if (args == null) {
			return null;
		}
		// Reading is separate from construction so that expandValues can read again.
		FormValue result = new FormValue(args);
		result.read();
		return result;
	}

	private final IArgs args;

	private Form form;

	private final List<FieldValue> values = new ArrayList<>();

	protected FormValue(IArgs args) {
		super();
		this.args = args;
	}

	/**
	 * Expands the templates in all texts (values, field places and properties) with
	 * <code>evaluator</code> and reads the form and values again.
	 */
	public void expandValues(final IStringEvaluator evaluator) throws EvaluationException {
		try {
			// The args are changed in place; form and values are stale until read() below.
			ArgTools.applyDeep(args, binding -> {
				Object value = binding.getValue();
				if (!(value instanceof String)) {
					return value;
				}
				try {
					// Evaluated with empty args, not against the form value.
					return evaluator.evaluate((String) value, Args.create());
				} catch (EvaluationException e) {
					throw new ExpansionFailure(e);
				}
			});
		} catch (ExpansionFailure e) {
			throw (EvaluationException) e.getCause();
		}
		read();
	}

	public Form getForm() {
		return form;
	}

	/**
	 * The field values, in the given order.
	 */
	public List<FieldValue> getValues() {
		return values;
	}

	private void read() {
		form = Form.createFromArgs(ArgTools.getArgs(args, ARG_FORM, null));
		// Cleared so that a second read replaces the values instead of adding to them.
		values.clear();
		for (Object item : ArgTools.getList(args, ARG_VALUES, Collections.emptyList())) {
			IArgs valueArgs = ArgTools.toArgs(item);
			if (valueArgs == null) {
				continue;
			}
			Object fieldRef = valueArgs.get(FieldValue.ARG_FIELD);
			CommonField field;
			if (fieldRef instanceof IArgs) {
				// A field given by args is built for the form but not added to its fields.
				field = CommonField.createFromArgs(form, (IArgs) fieldRef);
			} else {
				// Other references match by their string form, e.g. a number 3 finds field "3"; a
				// null reference throws too.
				field = form.getField(fieldRef == null ? null : String.valueOf(fieldRef));
				if (field == null) {
					throw new IllegalArgumentException("unknown field '" + fieldRef + "'"); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
			values.add(new FieldValue(field, valueArgs.get(FieldValue.ARG_VALUE)));
		}
	}
}
