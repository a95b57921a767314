package de.obvara.scripting.api;

/**
 * A named value held by an {@link IScope}.
 */
public interface IVariable {

	/**
	 * The name this variable is declared and looked up by.
	 */
	public String getName();

	public Object getValue();

	public void setValue(Object value);

}
