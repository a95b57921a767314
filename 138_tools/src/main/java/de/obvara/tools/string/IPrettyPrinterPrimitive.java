package de.obvara.tools.string;

/**
 * An object that knows how to print values of its own kind while its members are printed by a
 * {@link PrettyPrinter}.
 */
public interface IPrettyPrinterPrimitive {

	/**
	 * Append <code>value</code> to <code>printer</code> if this object knows how to print it.
	 * 
	 * @return <code>true</code> if the value was printed
	 */
	public boolean toString(PrettyPrinter printer, Object value);
}
