/*
 * Resolves expression variables against a context: "id", "path", "containerId", and the absolute
 * base, working, profile and temp directories. A "param." name reads the init parameter named by
 * the rest, so "param.name" returns parameter "name". Unknown names throw an evaluation exception.
 */
package de.obvara.service.container;

import de.obvara.tools.expression.EvaluationException;
import de.obvara.tools.expression.IStringEvaluator;
import de.obvara.tools.functor.IArgs;

public class ServiceContainerContextResolver implements IStringEvaluator {

	private final ServiceContainerContext context;

	public ServiceContainerContextResolver(ServiceContainerContext context) {
		this.context = context;
	}

	@Override
	public Object evaluate(String variable, IArgs context)
			throws EvaluationException {
		// The field is reached through "this." because the parameter named context shadows it.
		if ("id".equals(variable)) {
			return this.context.getId();
		}
		if ("path".equals(variable)) {
			return this.context.getPath();
		}
		if ("basedir".equals(variable)) {
			return this.context.getBaseDir().getAbsolutePath();
		}
		if ("workingdir".equals(variable)) {
			return this.context.getWorkingDir().getAbsolutePath();
		}
		if ("profiledir".equals(variable)) {
			return this.context.getProfileDir().getAbsolutePath();
		}
		if ("tempdir".equals(variable)) {
			return this.context.getTempDir().getAbsolutePath();
		}
		if ("containerId".equals(variable)) {
			return this.context.getServiceContainerContainer().getId();
		}
		if (variable.startsWith("param.")) {
			String paramName = variable.substring("param.".length());
			return this.context.getInitParameter(paramName);
		}
		throw new EvaluationException("can't evaluate '" + variable + "'");
	}
}
