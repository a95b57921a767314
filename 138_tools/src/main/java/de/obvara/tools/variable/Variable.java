package de.obvara.tools.variable;

import jakarta.annotation.PostConstruct;

/**
 * The declaration of a variable with its default value in a namespace (for example as a bean of
 * the application configuration).
 */
public class Variable {

	private String name;

	private String namespace;

	private String value;

	public Variable() {
		super();
	}

	public String getName() {
		return name;
	}

	public String getNamespace() {
		return namespace;
	}

	public String getValue() {
		return value;
	}

	/**
	 * Declare the variable in its namespace.
	 */
	@PostConstruct
	public void register() {
		// getNamespace creates and registers an empty namespace if none exists yet, so a
		// declaration never finds a missing namespace.
		IVariableNamespace ns = VariableNamespaces.get().getNamespace(namespace);
		// A VariableNamespace takes the value as a declared default, which reset() keeps; any
		// other namespace only gets it as a change.
		if (ns instanceof VariableNamespace) {
			((VariableNamespace) ns).declareVariable(name, value);
		} else {
			ns.putVariable(name, value);
		}
	}

	public void setName(final String name) {
		this.name = name;
	}

	public void setNamespace(final String namespace) {
		this.namespace = namespace;
	}

	public void setValue(final String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return namespace + "." + name + "=" + value;
	}
}
