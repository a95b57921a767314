/*
 * An ObjectBasedService that brackets every implementor call with ServiceDocumentTools. Document
 * declarations are acquired after the inherited before-hook and released before the inherited
 * finally-hook, so the two nest in mirrored order.
 */
package de.obvara.service.functor;

import com.rentatix.service.common.ServiceDocumentTools;

import de.obvara.service.api.IService;
import de.obvara.service.api.IServiceRequest;
import de.obvara.service.api.IServiceResponse;
import de.obvara.service.api.ServiceException;
import de.obvara.tools.factory.IFactory;

public class PojoBasedService extends ObjectBasedService {

	public PojoBasedService() {
		super();
	}

	public PojoBasedService(IFactory factory) {
		super(factory);
	}

	@Override
	protected void basicInvokeBefore(IService implementor,
			IServiceRequest request, IServiceResponse response)
			throws ServiceException {
		super.basicInvokeBefore(implementor, request, response);
		ServiceDocumentTools.applyDocumentDeclarationAcquire(request);
	}

	@Override
	protected void basicInvokeFinally(IService implementor,
			IServiceRequest request, IServiceResponse response) {
		// Runs in invoke's finally, so the release happens even when the acquire, the call or the
		// after-hook threw.
		ServiceDocumentTools.applyDocumentDeclarationRelease(request);
		super.basicInvokeFinally(implementor, request, response);
	}

}
