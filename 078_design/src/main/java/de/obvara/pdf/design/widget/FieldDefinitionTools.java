/*
 * Turns the value stored under a key of an args map into a field definition and caches it under
 * that key. A stored IFieldDefinition is reused, and it is rebound when a document is given. Any
 * other value is read as field args and becomes a new or an existing definition.
 */
package de.obvara.pdf.design.widget;

import de.obvara.pdf.app.appearance.IAppearanceCreator;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.tools.expression.IStringEvaluator;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.range.IRangeContext;
import de.obvara.tools.string.StringTools;

public final class FieldDefinitionTools {

	static public final String ARG_NAME = "name";

	static public final String ARG_CREATE = "create";

	public static IFieldDefinition getFieldDefinition(IArgs args, String name,
			PDDocument doc, IStringEvaluator templateEvaluator,
			IRangeContext rangeContext, IAppearanceCreator appearanceCreator) {
		// Null args or a missing key give null rather than an error.
		if (args == null) {
			return null;
		}
		Object argValue = args.get(name);
		if (argValue == null) {
			return null;
		}
		if (argValue instanceof IFieldDefinition) {
			IFieldDefinition fd = (IFieldDefinition) argValue;
			if (doc != null) {
				// the "definition" we collected is bound to a document. If
				// this filter is used in a different document we must create
				// a new object bound to this document.
				//
				return fd.createInContext(doc);
			}
			return (IFieldDefinition) argValue;
		}
		IArgs fieldArgs = ArgTools.toArgs(argValue);
		String fieldName = ArgTools.getString(fieldArgs, ARG_NAME, null);
		// The create flag defaults to true only when no name is given, so an unnamed field is
		// always new, and a named one is treated as existing unless create is set.
		boolean create = ArgTools.getBoolStrict(fieldArgs, ARG_CREATE,
				StringTools.isEmpty(fieldName));
		CommonFieldDefinition definition;
		if (create) {
			definition = new NewFieldDefinition(doc, fieldArgs, args,
					templateEvaluator);
		} else {
			definition = new ExistingFieldDefinition(doc, fieldArgs, args,
					templateEvaluator);
		}
		definition.setAppearanceCreator(appearanceCreator);
		// The built definition replaces the raw value in args, so later calls with the same key
		// take the IFieldDefinition branch above.
		args.put(name, definition);
		return definition;
	}

	private FieldDefinitionTools() {
	}

}
