/*
 * Resolves the field definition stored under a key in an argument map. A raw argument structure
 * that has an "annotations" entry becomes a new-field or existing-field definition, which is
 * written back into the map so later lookups find it directly.
 */
package de.obvara.pdf.design.widget;

import de.obvara.pdf.pd.PDDocument;
import de.obvara.tools.converter.ConversionException;
import de.obvara.tools.expression.IStringEvaluator;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.range.IRangeContext;
import de.obvara.tools.string.StringTools;

public final class FieldDefinitionTools {
	public static final String ARG_NAME = "name";

	public static final String ARG_CREATE = "create";

	public static IFieldDefinition getFieldDefinition(IArgs parent, String key,
			PDDocument doc, IStringEvaluator evaluator,
			IRangeContext rangeContext) throws ConversionException {
		if (parent == null) {
			return null;
		}

		Object argValue = parent.get(key);
		if (argValue == null) {
			return null;
		}
		// A definition already in the map is rebound to the given document through
		// createInContext, so the cached instance itself is returned only when doc is null.
		if (argValue instanceof IFieldDefinition) {
			if (doc != null) {
				return ((IFieldDefinition) argValue).createInContext(doc);
			}
			return (IFieldDefinition) argValue;
		}

		// now we check whether this is a field definition or anything else
		IArgs fieldArgs = ArgTools.toArgs(argValue);
		if (fieldArgs.get("annotations") == null) {
			return null;
		}

		// the field argument is "{name..}" or "{create..}
		String fieldName = ArgTools.getString(fieldArgs, ARG_NAME, null);
		// "create" defaults to true only when no name is given: {name: "Sig1"} resolves an
		// existing field, while {} or {create: true, name: "Sig1"} builds a new one.
		boolean create = ArgTools.getBool(fieldArgs, ARG_CREATE, StringTools
				.isEmpty(fieldName));
		CommonFieldDefinition ref;
		if (create) {
			ref = new NewFieldDefinition(doc, fieldArgs, evaluator);
		} else {
			ref = new ExistingFieldDefinition(doc, fieldArgs, evaluator);
		}
		// Replacing the raw value with the definition means the next call with the same key takes
		// the instanceof branch above.
		parent.put(key, ref);
		return ref;
	}

	private FieldDefinitionTools() {
		super();
	}
}
