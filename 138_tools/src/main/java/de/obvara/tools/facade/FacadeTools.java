package de.obvara.tools.facade;

/**
 * Static helpers for facades.
 */
public class FacadeTools {

	/**
	 * The facade for <code>object</code>: the one it provides if it is an {@link IFacadeSupport},
	 * else the object itself.
	 */
	public static Object createFacade(Object object) {
		if (object instanceof IFacadeSupport) {
			IFacade facade = ((IFacadeSupport) object).createFacade();
			if (facade != null) {
				return facade;
			}
		}
		return object;
	}

	/**
	 * The object a facade stands for; any other object as it is.
	 */
	public static Object unwrap(Object object) {
		Object current = object;
		while (current instanceof IFacade) {
			Object impl = ((IFacade) current).getImpl();
			if (impl == current) {
				break;
			}
			current = impl;
		}
		return current;
	}

	private FacadeTools() {
	}

}
