package de.obvara.tools.adapter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The registry of the {@link IAdapterFactory} instances of the process.
 */
public class AdapterOutlet {

	/**
	 * One registry per process. The constructor is protected, but get() always returns this
	 * instance.
	 */
	private static final AdapterOutlet Active = new AdapterOutlet();

	/**
	 * The registry in use.
	 */
	public static AdapterOutlet get() {
		return Active;
	}

	/**
	 * Copy-on-write, so lookups can iterate while other threads register or remove factories.
	 */
	private final List<IAdapterFactory<?>> factories = new CopyOnWriteArrayList<IAdapterFactory<?>>();

	protected AdapterOutlet() {
		super();
	}

	/**
	 * <code>object</code> as a <code>clazz</code> from the first factory that provides it; the
	 * factories for the most specific base type are asked first, the ones registered last first
	 * among equals.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public <T> T getAdapter(final Object object, final Class<T> clazz) {
		if (object == null) {
			return null;
		}
		for (IAdapterFactory factory : getAdapterFactories(object)) {
			Object adapter = factory.getAdapter(object, clazz);
			if (adapter != null) {
				return (T) adapter;
			}
		}
		return null;
	}

	/**
	 * The factories whose base type <code>object</code> is an instance of, most specific base type
	 * first.
	 */
	public List<IAdapterFactory<?>> getAdapterFactories(final Object object) {
		List<IAdapterFactory<?>> result = new ArrayList<IAdapterFactory<?>>();
		for (IAdapterFactory<?> factory : factories) {
			Class<?> baseType = factory.getBaseType();
			if (baseType == null || !baseType.isInstance(object)) {
				continue;
			}
			// Insert before the first entry whose base type this one strictly extends. Equal or
			// unrelated types stay ahead, so among equals the factory registered later keeps its
			// earlier place.
			int index = 0;
			while (index < result.size() && !isMoreSpecific(baseType, result.get(index).getBaseType())) {
				index++;
			}
			result.add(index, factory);
		}
		return result;
	}

	/**
	 * True if type is a strict subtype of other. A null other always counts as less specific.
	 */
	protected boolean isMoreSpecific(final Class<?> type, final Class<?> other) {
		if (other == null) {
			return true;
		}
		return type != other && other.isAssignableFrom(type);
	}

	/**
	 * Register <code>factory</code>.
	 */
	public void registerAdapterFactory(final IAdapterFactory<?> factory) {
		// Added at the front, so among equal base types the latest registration is asked first.
		factories.add(0, factory);
	}

	/**
	 * Remove <code>factory</code>.
	 */
	public void unregisterAdapterFactory(final IAdapterFactory<?> factory) {
		factories.remove(factory);
	}
}
