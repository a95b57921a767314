package de.obvara.tools.component;

/**
 * An object that carries an identifier.
 */
public interface IIdentifiable {

	/**
	 * The identifier of this object.
	 * 
	 * @return The identifier
	 */
	public String getId();

}
