package de.obvara.tools.reflect;

/**
 * An object that can stand for an object of another type, for example a wrapper for the object
 * it wraps.
 */
public interface IPolymorphic {

	/**
	 * <code>object</code> as a <code>clazz</code>: itself if it is one, else what an
	 * {@link IPolymorphic} object gives for it; null if neither.
	 */
	public static <T> T objectCast(final Object object, final Class<T> clazz) {
		if (object == null) {
			return null;
		}
		// An object that already is a clazz is returned as it is, before any IPolymorphic lookup.
		if (clazz.isInstance(object)) {
			return clazz.cast(object);
		}
		if (object instanceof IPolymorphic) {
			return ((IPolymorphic) object).polymorphicCast(clazz);
		}
		return null;
	}

	/**
	 * This object as a <code>clazz</code>, or null; by default the wrapped object of an
	 * {@link IWrapper} (and so on down the chain).
	 */
	public default <T> T polymorphicCast(final Class<T> clazz) {
		if (this instanceof IWrapper) {
			// Goes on through objectCast, so a chain of wrappers is followed until one is a clazz
			// or is neither.
			return objectCast(((IWrapper<?>) this).getWrapped(), clazz);
		}
		return null;
	}
}
