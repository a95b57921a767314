package de.obvara.tools.attribute;

import java.util.function.Function;

/**
 * Helpers for attributes.
 */
public class AttributeTools {

	/**
	 * The value stored in <code>holder</code> under <code>key</code>; if there is none, it is
	 * created by <code>creator</code> and stored first.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T getMapped(final IAttributeSupport holder, final Object key,
			final Function<Object, ? extends T> creator) {
		// Locks the holder itself. Only holders whose methods lock on themselves, as AttributeMap
		// does, exclude other access meanwhile.
		synchronized (holder) {
			Object value = holder.getAttribute(key);
			if (value == null) {
				value = creator.apply(key);
				// A null result stores nothing, so the creator is called again next time.
				if (value != null) {
					holder.setAttribute(key, value);
				}
			}
			return (T) value;
		}
	}

	private AttributeTools() {
	}
}
