package de.obvara.tools.expression;

import de.obvara.tools.functor.IArgs;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * The "entity" namespace: the properties of the entity the current thread
 * works on (see {@link ReflectiveResolver}). Code attaches the entity for the
 * time it works on it.
 */
public class EntityResolver implements IStringEvaluator {

	/**
	 * A stack per thread, so after a nested attach, detach brings back the outer entity.
	 */
	private static final ThreadLocal<Deque<Object>> ENTITIES = ThreadLocal
			.withInitial(ArrayDeque::new);

	/**
	 * Make <code>entity</code> the current entity of this thread.
	 */
	public static void attach(Object entity) {
		// ArrayDeque refuses null, so attach(null) throws NullPointerException.
		ENTITIES.get().push(entity);
	}

	/**
	 * Restore the entity before the last {@link #attach(Object)}.
	 */
	public static void detach() {
		Deque<Object> entities = ENTITIES.get();
		if (!entities.isEmpty()) {
			entities.pop();
		}
		if (entities.isEmpty()) {
			// Drop the thread-local once it is empty so pooled threads keep no empty deque.
			ENTITIES.remove();
		}
	}

	public EntityResolver() {
		super();
	}

	@Override
	public Object evaluate(String expression, IArgs args)
			throws EvaluationException {
		// An empty stack gives null here, which ends in an EvaluationException.
		Object entity = ENTITIES.get().peek();
		if (entity == null) {
			throw new EvaluationException("no entity for '" + expression + "'"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return new ReflectiveResolver(entity).evaluate(expression, args);
	}
}
