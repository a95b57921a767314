/*
 * Resolves the field definition stored under a key of an argument map. A value that already is an
 * IFieldDefinition is returned, bound to the document through createInContext when a document is
 * given. Any other value is turned into args and becomes a new or an existing field definition,
 * which is then written back under the same key so later lookups get the built object.
 */
package de.obvara.pdf.design.widget;

import de.obvara.pdf.app.appearance.IAppearanceCreator;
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

	public static IFieldDefinition getFieldDefinition(IArgs args, String name,
			PDDocument doc, IStringEvaluator evaluator,
			IRangeContext rangeContext,
			IAppearanceCreator appearanceCreator) throws ConversionException {
		if (args == null) {
			return null;
		}

		Object argValue = args.get(name);
		if (argValue == null) {
			return null;
		}
		if (argValue instanceof IFieldDefinition) {
			if (doc != null) {
				return ((IFieldDefinition) argValue).createInContext(doc);
			}
			return (IFieldDefinition) argValue;
		}
		IArgs fieldArgs = ArgTools.toArgs(argValue);
		String fieldName = ArgTools.getString(fieldArgs, ARG_NAME, null);
		// Without an explicit "create", a missing name means a new field: {} gives a new field
		// definition, while {name: "sig1"} gives an existing one.
		boolean create = ArgTools.getBoolStrict(fieldArgs, ARG_CREATE,
				StringTools.isEmpty(fieldName));
		CommonFieldDefinition definition;
		if (create) {
			definition = new NewFieldDefinition(doc, fieldArgs, args,
					evaluator);
		} else {
			definition = new ExistingFieldDefinition(doc, fieldArgs, args,
					evaluator);
		}
		definition.setAppearanceCreator(appearanceCreator);
		// Writing the definition back replaces the raw value, so a second call takes the
		// IFieldDefinition branch.
		args.put(name, definition);
		return definition;
	}

	private FieldDefinitionTools() {
	}
}
