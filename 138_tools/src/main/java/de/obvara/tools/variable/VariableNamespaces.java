package de.obvara.tools.variable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The registry of the variable namespaces of the process.
 */
public class VariableNamespaces {

	private static final VariableNamespaces Active = new VariableNamespaces();

	/**
	 * The registry in use.
	 */
	public static VariableNamespaces get() {
		return Active;
	}

	private final Map<String, IVariableNamespace> namespaces = new ConcurrentHashMap<String, IVariableNamespace>();

	protected VariableNamespaces() {
		super();
	}

	/**
	 * The namespace <code>id</code>; a new (empty) one is created and registered if there is
	 * none.
	 */
	public IVariableNamespace getNamespace(final String id) {
		return namespaces.computeIfAbsent(id, key -> {
			VariableNamespace namespace = new VariableNamespace();
			namespace.setId(key);
			return namespace;
		});
	}

	/**
	 * All registered namespaces.
	 */
	public List<IVariableNamespace> getNamespaces() {
		return new ArrayList<IVariableNamespace>(namespaces.values());
	}

	/**
	 * The namespace <code>id</code>, or null if there is none.
	 */
	public IVariableNamespace lookupNamespace(final String id) {
		return namespaces.get(id);
	}

	/**
	 * Register <code>namespace</code> under its id (it replaces one registered before, whose
	 * declared variables it takes over where it declares none of the same name).
	 */
	public void registerNamespace(final IVariableNamespace namespace) {
		IVariableNamespace old = namespaces.put(namespace.getId(), namespace);
		if (old instanceof VariableNamespace && namespace instanceof VariableNamespace && old != namespace) {
			Map<String, String> defaults = ((VariableNamespace) old).basicGetVariables();
			defaults.putAll(((VariableNamespace) namespace).basicGetVariables());
			for (Map.Entry<String, String> entry : defaults.entrySet()) {
				((VariableNamespace) namespace).declareVariable(entry.getKey(), entry.getValue());
			}
		}
	}

	/**
	 * Remove the namespace <code>id</code>.
	 */
	public void unregisterNamespace(final String id) {
		namespaces.remove(id);
	}
}
