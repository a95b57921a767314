package de.obvara.tools.expression;

import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;

/**
 * Resolves expressions as paths in fixed arguments.
 */
public class StaticArgsResolver implements IStringEvaluator {

	static Object lookup(IArgs args, String path) throws EvaluationException {
		if (args != null) {
			if (args.isDefined(path)) {
				return args.get(path);
			}
			Object value = ArgTools.getPath(args, path);
			if (value != null) {
				return value;
			}
		}
		throw new EvaluationException("can't evaluate '" + path + "'"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private final IArgs args;

	public StaticArgsResolver(IArgs args) {
		super();
		this.args = args;
	}

	@Override
	public Object evaluate(String expression, IArgs callArgs)
			throws EvaluationException {
		return lookup(args, expression);
	}
}
