package de.obvara.tools.tree;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Creates the {@link CommonNode} that shows an object; see
 * {@link CommonNode#getNode(CommonNode, CommonNodeFactory, Object)}. A factory may name more
 * specific factories for objects of some types ({@link #registerFactory(Class, CommonNodeFactory)}),
 * which then create the nodes for those objects.
 * 
 * @param <N>
 *            the type of the nodes created
 */
public abstract class CommonNodeFactory<N extends CommonNode> {

	/**
	 * Linked, so the second search in lookupFactory tries the types in order of registration.
	 */
	private final Map<Class<?>, CommonNodeFactory<? extends N>> factories = new LinkedHashMap<>();

	/**
	 * A new node below <code>parent</code> (null for a root) that shows <code>object</code>.
	 */
	public abstract N createNode(CommonNode parent, Object object);

	/**
	 * The factory for <code>object</code>: the one registered for its class or the nearest
	 * supertype, else this factory.
	 */
	public CommonNodeFactory<? extends N> lookupFactory(Object object) {
		if (object != null) {
			synchronized (factories) {
				// The exact class first, then its superclasses; interfaces are not found here.
				for (Class<?> clazz = object.getClass(); clazz != null; clazz = clazz.getSuperclass()) {
					CommonNodeFactory<? extends N> factory = factories.get(clazz);
					if (factory != null) {
						return factory;
					}
				}
				// Then any registered type the object is an instance of, such as an interface; the
				// first registered match wins.
				for (Map.Entry<Class<?>, CommonNodeFactory<? extends N>> entry : factories.entrySet()) {
					if (entry.getKey().isInstance(object)) {
						return entry.getValue();
					}
				}
			}
		}
		// null and objects of no registered type use this factory.
		return this;
	}

	/**
	 * Lets <code>factory</code> create the nodes for objects of <code>type</code>.
	 */
	public void registerFactory(Class<?> type, CommonNodeFactory<? extends N> factory) {
		synchronized (factories) {
			// A second registration for the same type replaces the first.
			factories.put(type, factory);
		}
	}
}
