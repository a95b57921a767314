/*
 * Object-based service that wraps each invocation in document declaration handling. After the
 * superclass pre-invoke step it calls ServiceDocumentTools to acquire the request's declaration,
 * and in the finally step it releases it before the superclass's own finally work.
 */
package de.obvara.service.functor;

import com.rentatix.service.common.ServiceDocumentTools;

import de.obvara.service.api.IService;
import de.obvara.service.api.IServiceRequest;
import de.obvara.service.api.IServiceResponse;
import de.obvara.service.api.ServiceException;
import de.obvara.tools.factory.IFactory;

/**
 * A functor based {@link IService}
 */
public class FunctorBasedService extends ObjectBasedService {

	public FunctorBasedService() {
		super();
	}

	public FunctorBasedService(IFactory serviceFactory) {
		super(serviceFactory);
	}

	@Override
	protected void basicInvokeBefore(IService service,
			IServiceRequest serviceRequest, IServiceResponse serviceResponse)
			throws ServiceException {
		super.basicInvokeBefore(service, serviceRequest, serviceResponse);
		ServiceDocumentTools.applyDocumentDeclarationAcquire(serviceRequest);
	}

	@Override
	protected void basicInvokeFinally(IService service,
			IServiceRequest serviceRequest, IServiceResponse serviceResponse) {
		// The release comes first in the finally step, mirroring the acquire coming last before
		// invocation, so both sit inside the superclass steps.
		ServiceDocumentTools.applyDocumentDeclarationRelease(serviceRequest);
		super.basicInvokeFinally(service, serviceRequest, serviceResponse);
	}
}
