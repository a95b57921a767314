/*
 * Resolves three expression forms against one decorator: "id" gives the decorator's id,
 * "containerId" gives the id of its container, and "param.<name>" gives that init parameter; any
 * other expression raises EvaluationException.
 */
package de.obvara.service.container;

import de.obvara.tools.expression.EvaluationException;
import de.obvara.tools.expression.IStringEvaluator;
import de.obvara.tools.functor.IArgs;

public class ServiceContainerDecoratorResolver implements IStringEvaluator {

	private ServiceContainerDecorator decorator;

	public ServiceContainerDecoratorResolver(
			ServiceContainerDecorator decorator) {
		super();
		this.decorator = decorator;
	}

	@Override
	public Object evaluate(String expr, IArgs args) throws EvaluationException {
		if ("id".equals(expr)) {
			return decorator.getId();
		}
		if ("containerId".equals(expr)) {
			return decorator.getServiceContainerContainer().getId();
		}
		if (expr.startsWith("param.")) {
			// Six is the length of "param.", so "param.port" looks up the parameter "port".
			String name = expr.substring(6);
			return decorator.getInitParameter(name);
		}
		throw new EvaluationException("can't evaluate '" + expr + "'");
	}

}
