package de.obvara.tools.zones;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import de.obvara.tools.expression.EvaluationException;
import de.obvara.tools.expression.IStringEvaluator;
import de.obvara.tools.functor.IArgs;

/**
 * A resolver that evaluates expressions with the resolvers attached to the current zone (and its
 * parent zones), so that they are seen by all code running in the zone, on whatever thread.
 */
public class ZoneAwareResolver implements IStringEvaluator {

	/**
	 * Weak keys: a zone that nothing else refers to any more loses its resolvers. Every access
	 * synchronizes on this map.
	 */
	private static final Map<IZone, List<IStringEvaluator>> Attached = new WeakHashMap<IZone, List<IStringEvaluator>>();

	/**
	 * Attach <code>resolver</code> to the current zone.
	 */
	public static void attach(final IStringEvaluator resolver) {
		if (resolver == null) {
			return;
		}
		IZone zone = Zone.getCurrent();
		synchronized (Attached) {
			// Attaching the same resolver twice adds it twice; each detach removes one entry.
			Attached.computeIfAbsent(zone, key -> new ArrayList<IStringEvaluator>()).add(resolver);
		}
	}

	/**
	 * Detach <code>resolver</code> from the current zone.
	 */
	public static void detach(final IStringEvaluator resolver) {
		IZone zone = Zone.getCurrent();
		synchronized (Attached) {
			List<IStringEvaluator> resolvers = Attached.get(zone);
			if (resolvers == null) {
				return;
			}
			// Removes the latest entry that is this very resolver (compared by identity). An
			// emptied list is removed with its zone.
			for (int i = resolvers.size() - 1; i >= 0; i--) {
				if (resolvers.get(i) == resolver) {
					resolvers.remove(i);
					break;
				}
			}
			if (resolvers.isEmpty()) {
				Attached.remove(zone);
			}
		}
	}

	/**
	 * The resolvers of the current zone and its parents, the ones to ask first first.
	 */
	protected static List<IStringEvaluator> getResolvers() {
		List<IStringEvaluator> result = new ArrayList<IStringEvaluator>();
		synchronized (Attached) {
			// Current zone first, then its parents up to the root, and within a zone the latest
			// attached first. For example, a zone with [a, b] under a root with [c] gives b, a, c.
			for (IZone zone = Zone.getCurrent(); zone != null; zone = zone.getParent()) {
				List<IStringEvaluator> resolvers = Attached.get(zone);
				if (resolvers != null) {
					for (int i = resolvers.size() - 1; i >= 0; i--) {
						result.add(resolvers.get(i));
					}
				}
			}
		}
		return result;
	}

	public ZoneAwareResolver() {
		super();
	}

	@Override
	public Object evaluate(final String expression, final IArgs args) throws EvaluationException {
		EvaluationException first = null;
		for (IStringEvaluator resolver : getResolvers()) {
			try {
				return resolver.evaluate(expression, args);
			} catch (EvaluationException e) {
				if (first == null) {
					first = e;
				}
			}
		}
		if (first != null) {
			throw first;
		}
		throw new EvaluationException("can't evaluate '" + expression + "'");
	}
}
