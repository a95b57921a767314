/*
 * Service request that adds a single TransportDocument to RequestFlowCreate, exposed through
 * getDocument so the class meets IDocumentBasedRequest.
 */
package de.obvara.cloudsuite.gears.core.service.viewer.api;

import de.obvara.cloudsuite.gears.core.service.common.api.IDocumentBasedRequest;
import de.obvara.cloudsuite.gears.core.service.common.api.RequestFlowCreate;
import de.obvara.cloudsuite.gears.core.service.common.api.TransportDocument;
import de.obvara.tools.jaxrs.ServiceRequest;

@ServiceRequest
public class RequestViewerCreate extends RequestFlowCreate implements
		IDocumentBasedRequest {
	/**
	 * Null until setDocument runs; both accessors pass the reference through unchecked.
	 */
	private TransportDocument document;

	public TransportDocument getDocument() {
		return this.document;
	}

	public void setDocument(TransportDocument document) {
		this.document = document;
	}

}
