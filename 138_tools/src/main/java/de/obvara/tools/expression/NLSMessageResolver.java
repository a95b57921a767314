package de.obvara.tools.expression;

import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;

/**
 * The "nlsmsg" namespace: like {@link NLSStringResolver}, but answers the
 * message (an {@link de.obvara.tools.message.IMessage}) instead of the
 * string.
 */
public class NLSMessageResolver implements IStringEvaluator {

	private final ClassLoader classLoader;

	public NLSMessageResolver(ClassLoader classLoader) {
		super();
		this.classLoader = classLoader;
	}

	@Override
	public Object evaluate(String expression, IArgs args)
			throws EvaluationException {
		Object[] found = NLSStringResolver.lookup(expression, classLoader);
		if (found == null) {
			throw new EvaluationException("can't evaluate '" + expression //$NON-NLS-1$
					+ "'"); //$NON-NLS-1$
		}
		return ((IMessageBundle) found[0]).getMessage((String) found[1]);
	}
}
