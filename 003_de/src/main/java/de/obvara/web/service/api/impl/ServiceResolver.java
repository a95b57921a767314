package de.obvara.web.service.api.impl;

import de.obvara.tools.expression.EvaluationException;
import de.obvara.tools.expression.IStringEvaluator;
import de.obvara.tools.functor.IArgs;

import javax.jws.WebService;

/**
 * Implementation of {@link IStringEvaluator} resolving the "name" of a
 * {@link ServiceImpl} from its {@link WebService} annotation.
 * 
 */
public class ServiceResolver implements IStringEvaluator {

	private ServiceImpl service;

	public ServiceResolver(ServiceImpl service) {
		this.service = service;
	}

	@Override
	public Object evaluate(String property, IArgs args) throws EvaluationException {
		if ("name".equals(property)) { //$NON-NLS-1$
			// Only "name" is supported; the service class must carry a WebService annotation or
			// this throws a null pointer error.
			return service.getClass().getAnnotation(WebService.class).serviceName();
		}
		// Every other property fails instead of returning null.
		throw new EvaluationException("can't evaluate '" + property + "'"); //$NON-NLS-1$ //$NON-NLS-2$
	}

}
