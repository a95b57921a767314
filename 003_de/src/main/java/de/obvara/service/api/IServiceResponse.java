/*
 * Holds the single result value of a service invocation, which the service sets.
 */
package de.obvara.service.api;

public interface IServiceResponse {

	public Object getValue();

	public void setValue(Object value);

}
