/*
 * Wraps services so that the "document" argument of each request is acquired before the service
 * runs and released afterwards. createService wraps the given service in a DocumentAcquireService.
 * Its invokeBefore acquires only after the inherited before step has passed, and its invokeFinally
 * releases before the inherited finally step, so the acquire and release nest inside the inherited
 * handling. The argument handling itself is delegated to ServiceDocumentTools.
 */
package com.rentatix.service.common;

import de.obvara.service.api.IDecoratorConfig;
import de.obvara.service.api.IService;
import de.obvara.service.api.IServiceRequest;
import de.obvara.service.api.IServiceResponse;
import de.obvara.service.api.ServiceException;
import de.obvara.service.common.CommonDecorator;
import de.obvara.service.common.DecoratedService;
import de.obvara.service.common.ServiceBreakException;
import de.obvara.tools.yalf.api.ILogger;

/**
 * This is a service container decorator, that calls
 * {@link IDocument#acquire()} and {@link IDocument#release()} for
 * {@link IDocument} arguments in the {@link IServiceRequest}.
 */
public class DocumentAcquireDecorator extends CommonDecorator {

	protected class DocumentAcquireService extends DecoratedService {

		public DocumentAcquireService(IService service) {
			super(service);
		}

		@Override
		protected void invokeBefore(IServiceRequest request, IServiceResponse response) throws ServiceBreakException,
				ServiceException {
			super.invokeBefore(request, response);

			// acquire document, if provided in the service arguments
			ServiceDocumentTools.applyDocumentDeclarationAcquire(request);
		}

		@Override
		protected void invokeFinally(IServiceRequest request) {
			// release document, if opened by this decorator
			ServiceDocumentTools.applyDocumentDeclarationRelease(request);

			super.invokeFinally(request);
		}
	}

	private static final ILogger Log = PACKAGE.Log;

	@Override
	protected IService createService(IService aService) {
		return new DocumentAcquireService(aService);
	}

	@Override
	public void destroyDecorator() throws ServiceException {
		super.destroyDecorator();
	}

	/**
	 * Name used in log text: the id of the service container from the decorator config, or
	 * "unknown" while no config is set.
	 */
	protected String getDefaultName() {
		if (getDecoratorConfig() == null) {
			return "unknown";
		}
		return getDecoratorConfig().getServiceContainer().getId();
	}

	protected String getLogPrefix() {
		return "service '" + getDefaultName() + "' document acquire";
	}

	@Override
	public void initDecorator(IDecoratorConfig decoratorConfig) throws ServiceException {
		super.initDecorator(decoratorConfig);
	}
}
