package de.obvara.tools.reflect;

/**
 * A field as an object: reads and writes a value on a receiver.
 */
public interface IFieldHandler {

	/**
	 * The value of the field of <code>receiver</code>.
	 */
	public Object getValue(Object receiver) throws FieldException;

	/**
	 * Set the field of <code>receiver</code> to <code>value</code>; returns the value before.
	 */
	public Object setValue(Object receiver, Object value) throws FieldException;
}
