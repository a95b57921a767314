package de.obvara.tools.objectmodel;

/**
 * Selects the java classes an object model class applies to.
 */
public interface IClassSelector {

	/**
	 * <code>true</code> if the selector applies to objects of <code>clazz</code>.
	 */
	public boolean accept(Class<?> clazz);

	/**
	 * The name of the selected class.
	 */
	public String getName();

}
