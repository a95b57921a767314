package de.obvara.service.functor;

import de.obvara.service.api.IServiceResponse;

/**
 * A simple {@link IServiceResponse} implementation
 * 
 */
public class FunctorServiceResponse implements IServiceResponse {

	/**
	 * Holds whatever the service sets; null until setValue is called.
	 */
	private Object value;

	public FunctorServiceResponse() {
		super();
	}

	@Override
	public Object getValue() {
		return value;
	}

	@Override
	public void setValue(Object value) {
		this.value = value;
	}

}
