package de.obvara.cloudsuite.gears.core.service.common.api;

import java.util.List;

/**
 * Services whose request is defined by a list of transport documents.
 */
public interface IDocumentListBasedRequest {
	/**
	 * @return the list of {@link TransportDocument} defining the request.
	 */
	public List<TransportDocument> getDocuments();

}
