/*
 * Event sent before a wrapped service call, carrying the request and response; if a listener
 * vetoes it, the interception decorator throws ServiceBreakException with this event's response.
 */
package de.obvara.service.common;

import de.obvara.service.api.IServiceRequest;
import de.obvara.service.api.IServiceResponse;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventType;

public class ServiceInvokeBefore extends Event {
	/**
	 * Event type built from the class name, under which listeners register to receive these
	 * events.
	 */
	public static final EventType ID = new EventType(ServiceInvokeBefore.class.getName());

	private IServiceRequest request;

	private IServiceResponse response;

	public ServiceInvokeBefore(IServiceRequest request, IServiceResponse response) {
		super(null);
		this.request = request;
		this.response = response;
	}

	public EventType getEventType() {
		return ID;
	}

	public IServiceRequest getRequest() {
		return request;
	}

	public IServiceResponse getResponse() {
		return response;
	}

	public void setRequest(IServiceRequest typeVariableBindings) {
		this.request = typeVariableBindings;
	}

	public void setResponse(IServiceResponse response) {
		this.response = response;
	}

}
