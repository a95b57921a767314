/*
 * Carries out each request by running a functor named in the declaration block under "processor".
 * invoke attaches the service's expression evaluator to the current thread, prepares the request
 * args and acquires document declarations. It then runs the functor with those args and stores the
 * result as the response value. Its finally block releases the declarations and detaches the
 * evaluator even when any of those steps throws. setProcessor writes the declaration that
 * getProcessor reads back.
 */
package com.rentatix.service.processor;

import com.rentatix.service.common.ServiceDocumentTools;

import de.obvara.service.api.IServiceRequest;
import de.obvara.service.api.IServiceResponse;
import de.obvara.service.api.ServiceException;
import de.obvara.service.common.CommonService;
import de.obvara.tools.expression.IStringEvaluator;
import de.obvara.tools.expression.ThreadContextAwareResolver;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.DeclarationException;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.FunctorTools;
import de.obvara.tools.functor.common.DeclarationTools;

/**
 * A service that delegates each request to a configurable processor functor.
 */
public class GenericProcessorService extends CommonService {

	public GenericProcessorService() {
		super();
	}

	public GenericProcessorService(IFactory factory) {
		super(factory);
	}

	/**
	 * The functor to invoke.
	 * 
	 * @return the processor specification
	 */
	public String getProcessor() {
		// Read again on every call, so a setProcessor made after construction applies to the next
		// invoke.
		return DeclarationTools.getDeclarationDefaultValueAsString(
				getDeclarationBlock(), "processor", Args.create()); //$NON-NLS-1$
	}

	@Override
	public void invoke(final IServiceRequest request,
			final IServiceResponse response) throws ServiceException {
		IStringEvaluator expressionEvaluator = getExpressionEvaluator();
		// Attached before the args are prepared, so expressions evaluated during preparation and
		// inside the functor resolve through this service's evaluator.
		ThreadContextAwareResolver.attach(expressionEvaluator);
		try {
			Object newPrincipal = null;
			prepareArgsInvoke(request.getArgs());
			ServiceDocumentTools.applyDocumentDeclarationAcquire(request);

			Object value;
			try {
				value = FunctorTools.perform(getProcessor(), request.getArgs());
			} catch (FunctorException e) {
				// Unwraps one level: the FunctorException's cause becomes the ServiceException's
				// cause, or the FunctorException itself when it has no cause.
				Throwable rootCause = (e.getCause() == null) ? e : e.getCause();
				throw new ServiceException(rootCause);
			}
			response.setValue(value);
		} finally {
			// Undoes the setup in reverse order, so the thread carries no evaluator from this
			// request once invoke returns.
			ServiceDocumentTools.applyDocumentDeclarationRelease(request);
			ThreadContextAwareResolver.detach(expressionEvaluator);
		}
	}

	public void setProcessor(String processorId) {
		try {
			// The id goes through checkNotEmpty and is then declared as the String-typed
			// "processor" entry; a DeclarationException is caught here and not passed on to the
			// caller.
			declare("processor", null, checkNotEmpty(processorId), //$NON-NLS-1$
					String.class);
		} catch (DeclarationException e) {
		}
	}

}
