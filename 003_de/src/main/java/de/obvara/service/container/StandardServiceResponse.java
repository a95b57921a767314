package de.obvara.service.container;

import de.obvara.service.api.IServiceResponse;

/**
 * The result holder of a service container invocation.
 * 
 */
public class StandardServiceResponse implements IServiceContainerServiceResponse,
		IServiceResponse {

	private Object value;

	public StandardServiceResponse() {
		super();
	}

	/**
	 * <code>StandardServiceResponse</code> is also the
	 * {@link IServiceResponse} for the service call.
	 */
	public IServiceResponse getServiceResponse() {
		// The container response and the service response are the same object, so a value set
		// through either view is seen by both.
		return this;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return "response " + value; //$NON-NLS-1$
	}

}
