package de.obvara.tools.expression;

import de.obvara.tools.functor.IArgs;
import de.obvara.tools.session.ActivityContext;
import de.obvara.tools.session.IActivityContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Resolves expressions with the resolvers attached to the current activity
 * context ({@link ActivityContext}), the latest attached first. Attachments
 * live as long as the activity context.
 */
public class ActivityContextAwareResolver implements IStringEvaluator {

	/**
	 * Weak keys: when an activity context is no longer reachable, its resolvers go with it; there
	 * is no detach.
	 */
	private static final Map<IActivityContext, List<IStringEvaluator>> ATTACHED = new WeakHashMap<>();

	/**
	 * Attach <code>resolver</code> to the current activity context.
	 */
	public static void attach(IStringEvaluator resolver) {
		IActivityContext context = ActivityContext.get();
		// Without a current context, or with a null resolver, attaching does nothing.
		if (context == null || resolver == null) {
			return;
		}
		synchronized (ATTACHED) {
			ATTACHED.computeIfAbsent(context, k -> new ArrayList<>()).add(
					resolver);
		}
	}

	public ActivityContextAwareResolver() {
		super();
	}

	@Override
	public Object evaluate(String expression, IArgs args)
			throws EvaluationException {
		IActivityContext context = ActivityContext.get();
		List<IStringEvaluator> attached = null;
		if (context != null) {
			synchronized (ATTACHED) {
				List<IStringEvaluator> list = ATTACHED.get(context);
				if (list != null) {
					// Copy under the lock so resolvers run without holding it and a concurrent
					// attach does not disturb the loop.
					attached = new ArrayList<>(list);
				}
			}
		}
		if (attached != null) {
			EvaluationException first = null;
			// The resolver attached last is tried first; the first one that succeeds answers.
			for (int i = attached.size() - 1; i >= 0; i--) {
				try {
					return attached.get(i).evaluate(expression, args);
				} catch (EvaluationException e) {
					if (first == null) {
						// When all fail, the error from the resolver attached last is the one
						// thrown.
						first = e;
					}
				}
			}
			if (first != null) {
				throw first;
			}
		}
		throw new EvaluationException("can't evaluate '" + expression + "'"); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
