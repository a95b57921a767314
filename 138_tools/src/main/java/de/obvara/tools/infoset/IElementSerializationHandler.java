package de.obvara.tools.infoset;

/**
 * Writes the state of objects it knows (for instance those created by a factory) into an infoset
 * element.
 */
public interface IElementSerializationHandler {

	/**
	 * Write the state of <code>object</code> into <code>element</code>.
	 */
	public void serialize(Object object, IElement element) throws ElementSerializationException;

}
