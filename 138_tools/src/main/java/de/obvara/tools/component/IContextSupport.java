package de.obvara.tools.component;

/**
 * An object that lives in a context (for instance the provider or owner that created it).
 */
public interface IContextSupport {

	/**
	 * The context of this object, <code>null</code> if none (or if it is not kept).
	 */
	default public Object getContext() {
		// By default nothing is kept, so an implementation that only handles setContext reports
		// null here.
		return null;
	}

	/**
	 * Set the context of this object.
	 */
	public void setContext(Object context) throws ConfigurationException;

}
