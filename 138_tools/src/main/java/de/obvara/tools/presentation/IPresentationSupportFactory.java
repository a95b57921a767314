package de.obvara.tools.presentation;

/**
 * Creates the presentation for objects that do not present themselves.
 */
public interface IPresentationSupportFactory {

	/**
	 * The presentation of <code>object</code>.
	 * 
	 * @return the presentation or <code>null</code> if this factory does not
	 *         handle the object
	 */
	public IPresentationSupport createPresentationSupport(Object object);
}
