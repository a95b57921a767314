package de.obvara.tools.adapter;

/**
 * Finding adapters: an object as another type.
 */
public class AdapterTools {

	/**
	 * <code>object</code> as a <code>clazz</code>: the object itself if it is one, else the
	 * adapter it provides ({@link IAdapterSupport}), else one of the registered
	 * {@link IAdapterFactory} instances; <code>defaultValue</code> if there is none.
	 */
	public static <T> T getAdapter(final Object object, final Class<T> clazz, final T defaultValue) {
		if (object == null || clazz == null) {
			return defaultValue;
		}
		// The object itself wins over any adapter, so a type it already has never reaches a
		// factory.
		if (clazz.isInstance(object)) {
			return clazz.cast(object);
		}
		if (object instanceof IAdapterSupport) {
			T adapter = ((IAdapterSupport) object).getAdapter(clazz);
			if (adapter != null) {
				return adapter;
			}
		}
		// Registered factories are asked only when the object provides no adapter of its own.
		T adapter = AdapterOutlet.get().getAdapter(object, clazz);
		if (adapter != null) {
			return adapter;
		}
		return defaultValue;
	}

	private AdapterTools() {
	}
}
