/*
 * Resolves expression variables against a container. The fixed names map to the container id and
 * to the absolute paths of its base, working, profile and temp directories. A name starting with
 * "param." returns the init parameter named by the rest, so "param.port" reads parameter "port"
 * and yields whatever getInitParameter returns for a missing one. Any other name raises an
 * evaluation exception.
 */
package de.obvara.service.container;

import de.obvara.tools.expression.EvaluationException;
import de.obvara.tools.expression.IStringEvaluator;
import de.obvara.tools.functor.IArgs;

public class ServiceContainerContainerResolver implements IStringEvaluator {

	private CommonServiceContainer container;

	public ServiceContainerContainerResolver(CommonServiceContainer container) {
		this.container = container;
	}

	@Override
	public Object evaluate(String variable, IArgs context)
			throws EvaluationException {
		if ("id".equals(variable)) {
			return container.getId();
		}
		if ("basedir".equals(variable)) {
			return container.getBaseDir().getAbsolutePath();
		}
		if ("workingdir".equals(variable)) {
			return container.getWorkingDir().getAbsolutePath();
		}
		if ("profiledir".equals(variable)) {
			return container.getProfileDir().getAbsolutePath();
		}
		if ("tempdir".equals(variable)) {
			return container.getTempDir().getAbsolutePath();
		}
		if (variable.startsWith("param.")) {
			String paramName = variable.substring("param.".length());
			return container.getInitParameter(paramName);
		}
		throw new EvaluationException("can't evaluate '" + variable + "'");
	}
}
