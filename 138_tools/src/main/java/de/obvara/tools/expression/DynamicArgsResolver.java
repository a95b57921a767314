package de.obvara.tools.expression;

import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.FieldException;
import de.obvara.tools.reflect.ObjectTools;

/**
 * Resolves expressions as paths in the arguments given to the evaluation; a path may go on into
 * the properties of an argument object (for example "tsl.territory" for the getter
 * getTerritory() of the argument "tsl").
 */
public class DynamicArgsResolver implements IStringEvaluator {

	public DynamicArgsResolver() {
		super();
	}

	@Override
	public Object evaluate(String expression, IArgs args)
			throws EvaluationException {
		try {
			// A direct lookup comes first; a path is walked only if it fails.
			return StaticArgsResolver.lookup(args, expression);
		} catch (EvaluationException e) {
			int dot = expression.indexOf('.');
			if (args == null || dot < 0 || !args.isDefined(expression.substring(0, dot))) {
				// Every failure of the path walk rethrows the original lookup error.
				throw e;
			}
			Object current = args.get(expression.substring(0, dot));
			for (String name : expression.substring(dot + 1).split("\\.")) { //$NON-NLS-1$
				if (current == null) {
					throw e;
				}
				try {
					current = ObjectTools.get(current, name);
				} catch (FieldException fe) {
					throw e;
				}
			}
			// A path that ends in null counts as not found.
			if (current == null) {
				throw e;
			}
			return current;
		}
	}
}
