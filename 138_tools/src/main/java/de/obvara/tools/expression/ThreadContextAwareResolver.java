package de.obvara.tools.expression;

import de.obvara.tools.functor.IArgs;

import java.util.ArrayList;
import java.util.List;

/**
 * Resolves expressions with the resolvers attached to the current thread,
 * the latest attached first. Code attaches a resolver for the time it runs
 * and detaches it when done.
 */
public class ThreadContextAwareResolver implements IStringEvaluator {

	private static final ThreadLocal<List<IStringEvaluator>> ATTACHED = ThreadLocal
			.withInitial(ArrayList::new);

	/**
	 * Attach <code>resolver</code> to the current thread.
	 */
	public static void attach(IStringEvaluator resolver) {
		if (resolver != null) {
			ATTACHED.get().add(resolver);
		}
	}

	/**
	 * Attach a new {@link MapResolver} to the current thread.
	 * 
	 * @return the resolver, to be filled and detached by the caller
	 */
	public static MapResolver attachMapResolver() {
		MapResolver result = new MapResolver(true);
		attach(result);
		return result;
	}

	/**
	 * Detach <code>resolver</code> (the latest attachment of it) from the
	 * current thread.
	 */
	public static void detach(IStringEvaluator resolver) {
		List<IStringEvaluator> attached = ATTACHED.get();
		for (int i = attached.size() - 1; i >= 0; i--) {
			if (attached.get(i) == resolver) {
				attached.remove(i);
				break;
			}
		}
		if (attached.isEmpty()) {
			ATTACHED.remove();
		}
	}

	public ThreadContextAwareResolver() {
		super();
	}

	@Override
	public Object evaluate(String expression, IArgs args)
			throws EvaluationException {
		List<IStringEvaluator> attached = new ArrayList<>(ATTACHED.get());
		EvaluationException first = null;
		for (int i = attached.size() - 1; i >= 0; i--) {
			try {
				return attached.get(i).evaluate(expression, args);
			} catch (EvaluationException e) {
				if (first == null) {
					first = e;
				}
			}
		}
		if (first != null) {
			throw first;
		}
		throw new EvaluationException("can't evaluate '" + expression + "'"); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
