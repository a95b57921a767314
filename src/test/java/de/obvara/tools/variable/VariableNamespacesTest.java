package de.obvara.tools.variable;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * The registry of the variable namespaces.
 */
class VariableNamespacesTest {

	@Test
	void namespaceRegisteredAfterItsVariableKeepsTheDefault() {
		VariableNamespaces registry = new VariableNamespaces();
		((VariableNamespace) registry.getNamespace("global")).declareVariable("company", "Example Corp");
		VariableNamespace configured = new VariableNamespace();
		configured.setId("global");
		registry.registerNamespace(configured);
		assertEquals("Example Corp", registry.lookupNamespace("global").getVariable("company"));
	}
}
