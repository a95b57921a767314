package de.obvara.tools.variable;

import java.util.Map;

/**
 * A named set of text variables (for example "global" or "user") that templates can refer to as
 * "${variables.&lt;namespace&gt;.&lt;name&gt;}".
 */
public interface IVariableNamespace {

	/**
	 * The id (name) of the namespace.
	 */
	public String getId();

	/**
	 * The value of the variable <code>name</code>, or null.
	 */
	public String getVariable(String name);

	/**
	 * A copy of all variables and their values.
	 */
	public Map<String, String> getVariables();

	/**
	 * Set the variable <code>name</code> to <code>value</code> (null removes it); returns the
	 * value before.
	 */
	public String putVariable(String name, String value);
}
