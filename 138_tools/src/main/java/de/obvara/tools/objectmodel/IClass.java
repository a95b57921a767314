package de.obvara.tools.objectmodel;

/**
 * A class of the object model: a name and the methods registered for it.
 */
public interface IClass {

	public String getName();

	/**
	 * The method <code>name</code> registered for this class, <code>null</code> if none.
	 */
	default public FunctorMethod lookupMethod(String name) {
		// Without registered methods, ObjectModelTools.invoke goes on to its next way of invoking.
		return null;
	}

}
