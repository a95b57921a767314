/*
 * Wraps a service in a decorated service that dispatches events to listeners registered by event
 * type. The before-hook first runs the inherited hook, then sends a ServiceInvokeBefore event
 * holding the request and response. If a listener vetoes that event, the call is stopped by
 * throwing ServiceBreakException with the event's response. The after-hook sends a
 * ServiceInvokeAfter event and returns whatever response the listeners left in it, so listeners
 * can replace the result.
 */
package de.obvara.service.common;

import de.obvara.service.api.IService;
import de.obvara.service.api.IServiceRequest;
import de.obvara.service.api.IServiceResponse;
import de.obvara.service.api.ServiceException;
import de.obvara.tools.event.EventDispatcher;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.event.INotificationSupport;

/**
 * Allow to register event listener that can get notified before and after the
 * decorated service will be invoked.
 */
public class ServiceInterceptionDecorator extends CommonDecorator {

	@Override
	protected IService createService(IService service) {
		return new ServiceInterceptionService(service);
	}

	protected class ServiceInterceptionService extends DecoratedService implements
			INotificationSupport {

		/**
		 * Each wrapper has its own dispatcher with itself as the event source, so listeners added
		 * to one wrapped service see only that service's calls.
		 */
		private EventDispatcher dispatcher = new EventDispatcher(this);

		public ServiceInterceptionService(IService wrappedService) {
			super(wrappedService);
		}

		public void addNotificationListener(EventType type,
				INotificationListener listener) {
			dispatcher.addNotificationListener(type, listener);
		}

		@Override
		protected IServiceResponse invokeAfter(IServiceRequest request,
				IServiceResponse response) {
			ServiceInvokeAfter event = new ServiceInvokeAfter(request);
			event.setResponse(response);
			dispatcher.handleEvent(event);
			return event.getResponse();
		}

		@Override
		protected void invokeBefore(IServiceRequest request,
				IServiceResponse response) throws ServiceBreakException,
				ServiceException {
			super.invokeBefore(request, response);
			ServiceInvokeBefore event = new ServiceInvokeBefore(request, response);
			dispatcher.handleEvent(event);
			if (event.isVetoed()) {
				throw new ServiceBreakException(event.getResponse());
			}
		}

		public void removeNotificationListener(EventType type,
				INotificationListener listener) {
			dispatcher.removeNotificationListener(type, listener);
		}

	}
}
