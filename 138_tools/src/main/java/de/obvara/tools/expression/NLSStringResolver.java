package de.obvara.tools.expression;

import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

/**
 * The "nlsstr" namespace: "bundle.key" answers the localized string of
 * "key" in the message bundle "bundle" (a package name, as loaded by
 * {@link MessageTools}).
 */
public class NLSStringResolver implements IStringEvaluator {

	/**
	 * The bundle and key for <code>expression</code>: the shortest bundle
	 * name that defines the rest as key.
	 * 
	 * @return bundle and key or <code>null</code>
	 */
	static Object[] lookup(String expression, ClassLoader classLoader) {
		for (int dot = expression.indexOf('.'); dot > 0; dot = expression
				.indexOf('.', dot + 1)) {
			IMessageBundle bundle = MessageTools.getMessageBundle(
					expression.substring(0, dot), classLoader);
			String key = expression.substring(dot + 1);
			if (bundle != null && bundle.getPattern(key) != null) {
				return new Object[] { bundle, key };
			}
		}
		return null;
	}

	private final ClassLoader classLoader;

	public NLSStringResolver(ClassLoader classLoader) {
		super();
		this.classLoader = classLoader;
	}

	@Override
	public Object evaluate(String expression, IArgs args)
			throws EvaluationException {
		Object[] found = lookup(expression, classLoader);
		if (found == null) {
			throw new EvaluationException("can't evaluate '" + expression //$NON-NLS-1$
					+ "'"); //$NON-NLS-1$
		}
		return ((IMessageBundle) found[0]).getString((String) found[1]);
	}
}
