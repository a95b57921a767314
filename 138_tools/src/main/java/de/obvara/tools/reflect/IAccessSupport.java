package de.obvara.tools.reflect;

/**
 * An object whose fields (properties) can be read and written by name.
 */
public interface IAccessSupport {

	/**
	 * The value of the field <code>name</code>.
	 */
	public Object getValue(String name) throws FieldException;

	/**
	 * Set the field <code>name</code> to <code>value</code>; returns the value before.
	 */
	public Object setValue(String name, Object value) throws FieldException;
}
