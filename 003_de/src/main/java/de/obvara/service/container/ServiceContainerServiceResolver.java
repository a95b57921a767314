/*
 * Resolves names used in this service's configuration expressions to its values. It covers the id,
 * path, directory locations as absolute paths, the container id and init parameters, and any other
 * name fails.
 */
package de.obvara.service.container;

import de.obvara.tools.expression.EvaluationException;
import de.obvara.tools.expression.IStringEvaluator;
import de.obvara.tools.functor.IArgs;

public class ServiceContainerServiceResolver implements IStringEvaluator {

	private final ServiceContainerService service;

	public ServiceContainerServiceResolver(final ServiceContainerService service) {
		this.service = service;
	}

	@Override
	public Object evaluate(final String name, final IArgs params) throws EvaluationException {
		if ("id".equals(name)) {
			return this.service.getId();
		}
		if ("path".equals(name)) {
			return this.service.getPath();
		}
		if ("basedir".equals(name)) {
			return this.service.getBaseDir().getAbsolutePath();
		}
		if ("workingdir".equals(name)) {
			return this.service.getWorkingDir().getAbsolutePath();
		}
		if ("profiledir".equals(name)) {
			return this.service.getProfileDir().getAbsolutePath();
		}
		if ("tempdir".equals(name)) {
			return this.service.getTempDir().getAbsolutePath();
		}
		if ("containerId".equals(name)) {
			return this.service.getServiceContainerContainer().getId();
		}
		// The six-character prefix is stripped, so param.timeout looks up the init parameter
		// timeout, and a missing parameter yields whatever getInitParameter returns.
		if (name.startsWith("param.")) {
			final String paramName = name.substring(6);
			return this.service.getInitParameter(paramName);
		}
		if ("__".equals(name)) {
			return "";
		}
		// The name __ evaluates to an empty string. Any name not matched above raises
		// EvaluationException rather than returning null.
		throw new EvaluationException("can't evaluate '" + name + "'");
	}

}
