package de.obvara.tools.adapter;

/**
 * An {@link IAdapterFactory} that hands out one fixed adapter object of one adapter type for all
 * objects of a base type (for example a decoder for a class).
 */
public class GenericAdapterFactory<B> implements IAdapterFactory<B> {

	private final Object adapter;

	private final Class<?> adapterType;

	private final Class<B> baseType;

	@SuppressWarnings("unchecked")
	public GenericAdapterFactory(final Class<?> baseType, final Class<?> adapterType, final Object adapter) {
		// Unchecked cast. Nothing checks that baseType matches B; the caller must keep the two
		// consistent.
		this.baseType = (Class<B>) baseType;
		this.adapterType = adapterType;
		this.adapter = adapter;
	}

	@Override
	public <T> T getAdapter(final B object, final Class<T> type) {
		// Both tests are needed. The declared adapter type must fit the request, and so must the
		// actual object, so a null adapter never answers.
		if (type.isAssignableFrom(adapterType) && type.isInstance(adapter)) {
			return type.cast(adapter);
		}
		return null;
	}

	public Object getAdapter() {
		return adapter;
	}

	public Class<?> getAdapterType() {
		return adapterType;
	}

	@Override
	public Class<B> getBaseType() {
		return baseType;
	}

	/**
	 * Register this factory with the {@link AdapterOutlet}.
	 */
	public void register() {
		AdapterOutlet.get().registerAdapterFactory(this);
	}

	/**
	 * Remove this factory from the {@link AdapterOutlet}.
	 */
	public void unregister() {
		AdapterOutlet.get().unregisterAdapterFactory(this);
	}
}
