package de.obvara.tools.string;

/**
 * An object that prints its members to a {@link PrettyPrinter}.
 */
public interface IPrettyPrintable {

	/**
	 * Append the members of this object to <code>printer</code>.
	 */
	public void toString(PrettyPrinter printer);
}
