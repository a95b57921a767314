package de.obvara.tools.infoset;

/**
 * An object that writes its state into an infoset element, so that it can be recreated with
 * {@link IElementConfigurable#configure(IElement)}.
 */
public interface IElementSerializable {

	/**
	 * Write the state of this object into <code>element</code>.
	 */
	public void serialize(IElement element) throws ElementSerializationException;

}
