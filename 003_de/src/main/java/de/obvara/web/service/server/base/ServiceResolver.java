/*
 * Resolves template expressions for a functor service: only the expression "name" is understood,
 * answered with the serviceName of the @WebService annotation on the service's runtime class, and
 * any other text raises an EvaluationException naming the expression.
 */
package de.obvara.web.service.server.base;

import de.obvara.tools.expression.EvaluationException;
import de.obvara.tools.expression.IStringEvaluator;
import de.obvara.tools.functor.IArgs;

import javax.jws.WebService;

/**
 * The expression resolver used for template fills in the concrete service
 * functor context.
 */
@Deprecated
public class ServiceResolver implements IStringEvaluator {

	private FunctorServiceImpl service;

	public ServiceResolver(FunctorServiceImpl service) {
		this.service = service;
	}

	@Override
	public Object evaluate(String expression, IArgs args)
			throws EvaluationException {
		if ("name".equals(expression)) {
			WebService webService = service.getClass().getAnnotation(
					WebService.class);
			return webService.serviceName();
		}
		throw new EvaluationException("can't evaluate '" + expression + "'");
	}

}
