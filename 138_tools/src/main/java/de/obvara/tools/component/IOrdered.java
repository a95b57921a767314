package de.obvara.tools.component;

/**
 * An object with a position in an order; lower values come first.
 */
public interface IOrdered {

	/**
	 * The position of this object; lower values sort before higher ones.
	 */
	public int getOrder();

}
