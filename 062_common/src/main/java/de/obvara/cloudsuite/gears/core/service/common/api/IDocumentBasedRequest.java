package de.obvara.cloudsuite.gears.core.service.common.api;

/**
 * An API interface for all services operating on a {@link TransportDocument}.
 */
public interface IDocumentBasedRequest {
	/**
	 * @return the {@link TransportDocument} defining the request.
	 */
	public TransportDocument getDocument();

}
