package de.obvara.tools.expression;

import de.obvara.tools.functor.IArgs;
import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.preferences.PreferencesFactory;

import java.util.prefs.BackingStoreException;

/**
 * Resolves expressions "node.node.key" as preference values below a
 * preferences node; the last segment is the key, the others are the path of
 * child nodes.
 */
public abstract class PreferencesResolver implements IStringEvaluator {

	/**
	 * Resolves below the main node of the application.
	 */
	public static class PreferencesResolverMain extends PreferencesResolver {
		@Override
		protected IPreferences getPreferences() {
			return PreferencesFactory.get().getMain();
		}
	}

	/**
	 * Resolves below the root node.
	 */
	public static class PreferencesResolverRoot extends PreferencesResolver {
		@Override
		protected IPreferences getPreferences() {
			return PreferencesFactory.get().getRoot();
		}
	}

	protected PreferencesResolver() {
		super();
	}

	@Override
	public Object evaluate(String expression, IArgs args)
			throws EvaluationException {
		IPreferences node = getPreferences();
		String[] segments = expression.split("\\."); //$NON-NLS-1$
		try {
			for (int i = 0; i < segments.length - 1; i++) {
				if (!node.nodeExists(segments[i])) {
					throw new EvaluationException("can't evaluate '" //$NON-NLS-1$
							+ expression + "'"); //$NON-NLS-1$
				}
				node = node.node(segments[i]);
			}
		} catch (BackingStoreException e) {
			throw new EvaluationException(e);
		}
		String value = node.get(segments[segments.length - 1]);
		if (value == null) {
			throw new EvaluationException("can't evaluate '" + expression //$NON-NLS-1$
					+ "'"); //$NON-NLS-1$
		}
		return value;
	}

	/**
	 * The node the expressions start from.
	 */
	protected abstract IPreferences getPreferences();
}
