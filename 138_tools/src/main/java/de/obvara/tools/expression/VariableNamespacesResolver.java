package de.obvara.tools.expression;

import de.obvara.tools.functor.IArgs;
import de.obvara.tools.variable.IVariableNamespace;
import de.obvara.tools.variable.VariableNamespaces;

/**
 * The "variables" namespace: "namespace.name" answers the variable "name" of
 * the variable namespace "namespace".
 */
public class VariableNamespacesResolver implements IStringEvaluator {

	public VariableNamespacesResolver() {
		super();
	}

	@Override
	public Object evaluate(String expression, IArgs args)
			throws EvaluationException {
		int dot = expression.indexOf('.');
		if (dot > 0) {
			IVariableNamespace namespace = VariableNamespaces.get()
					.lookupNamespace(expression.substring(0, dot));
			if (namespace != null) {
				String value = namespace.getVariable(expression
						.substring(dot + 1));
				if (value != null) {
					return value;
				}
			}
		}
		throw new EvaluationException("can't evaluate '" + expression + "'"); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
