/*
 * Event sent after a wrapped service call, carrying the request and a response that listeners may
 * replace through setResponse; the interception decorator returns whatever response is left here.
 */
package de.obvara.service.common;

import de.obvara.service.api.IServiceRequest;
import de.obvara.service.api.IServiceResponse;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventType;

public class ServiceInvokeAfter extends Event {
	public static final EventType ID = new EventType(ServiceInvokeAfter.class.getName());

	private IServiceRequest request;

	private IServiceResponse response;

	/**
	 * Only the request is set here; the response stays null until setResponse is called.
	 */
	public ServiceInvokeAfter(IServiceRequest args) {
		super(null);
		request = args;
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
