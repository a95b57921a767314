package de.obvara.tools.variable;

import java.util.HashMap;
import java.util.Map;

import jakarta.annotation.PostConstruct;

/**
 * The standard {@link IVariableNamespace}: the values defined by {@link Variable} declarations
 * (the defaults) with the changes made since on top; {@link #reset()} drops the changes.
 */
public class VariableNamespace implements IVariableNamespace {

	private final Map<String, String> changes = new HashMap<String, String>();

	private final Map<String, String> defaults = new HashMap<String, String>();

	private String id;

	private String preferencesName;

	private String preferencesScope;

	public VariableNamespace() {
		super();
	}

	/**
	 * A copy of the variables as declared, without the changes.
	 */
	public synchronized Map<String, String> basicGetVariables() {
		return new HashMap<String, String>(defaults);
	}

	/**
	 * Declare the variable <code>name</code> with the default value <code>value</code>.
	 */
	public synchronized void declareVariable(final String name, final String value) {
		// A null value drops the declaration; changes made with putVariable are left alone.
		if (value == null) {
			defaults.remove(name);
		} else {
			defaults.put(name, value);
		}
	}

	@Override
	public String getId() {
		return id;
	}

	/**
	 * The name of the preferences node the namespace belongs to.
	 */
	public String getPreferencesName() {
		return preferencesName;
	}

	/**
	 * The scope of the preferences ("GLOBAL" or "USER").
	 */
	public String getPreferencesScope() {
		return preferencesScope;
	}

	@Override
	public synchronized String getVariable(final String name) {
		// containsKey rather than a null check: a change to null hides the declared default
		// instead of falling back to it.
		if (changes.containsKey(name)) {
			return changes.get(name);
		}
		return defaults.get(name);
	}

	@Override
	public synchronized Map<String, String> getVariables() {
		Map<String, String> result = new HashMap<String, String>(defaults);
		for (Map.Entry<String, String> entry : changes.entrySet()) {
			// A null change removes the declared variable from the result as well.
			if (entry.getValue() == null) {
				result.remove(entry.getKey());
			} else {
				result.put(entry.getKey(), entry.getValue());
			}
		}
		return result;
	}

	@Override
	public synchronized String putVariable(final String name, final String value) {
		String old = getVariable(name);
		// Null is stored as a change, not removed, so it masks the default until reset().
		changes.put(name, value);
		return old;
	}

	/**
	 * Register this namespace with {@link VariableNamespaces}.
	 */
	@PostConstruct
	public void register() {
		// The id must be set first: it is the registry key. This replaces any namespace registered
		// under the same id, including an empty one created by getNamespace, whose declarations
		// are not carried over.
		VariableNamespaces.get().registerNamespace(this);
	}

	/**
	 * Drop all changes: the declared values are in force again.
	 */
	public synchronized void reset() {
		changes.clear();
	}

	public void setId(final String id) {
		this.id = id;
	}

	public void setPreferencesName(final String preferencesName) {
		this.preferencesName = preferencesName;
	}

	public void setPreferencesScope(final String preferencesScope) {
		this.preferencesScope = preferencesScope;
	}

	@Override
	public String toString() {
		return "variables " + id;
	}
}
