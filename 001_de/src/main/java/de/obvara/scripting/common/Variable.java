package de.obvara.scripting.common;

import de.obvara.scripting.api.IVariable;

/**
 * The plain variable of the scopes in this package: a name and a value.
 */
public class Variable implements IVariable {

	private final String name;

	private Object value;

	/**
	 * The value is null until setValue, so toString shows "name=null".
	 */
	public Variable(String name) {
		super();
		this.name = name;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public Object getValue() {
		return value;
	}

	@Override
	public void setValue(Object value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return name + "=" + value;
	}

}
