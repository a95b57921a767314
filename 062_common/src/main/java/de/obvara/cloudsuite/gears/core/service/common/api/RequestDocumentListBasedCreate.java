/*
 * Abstract flow-create request that also carries a list of TransportDocument for
 * IDocumentListBasedRequest. The list starts empty, and setDocuments stores the given list, null
 * included.
 */
package de.obvara.cloudsuite.gears.core.service.common.api;

import de.obvara.tools.jaxrs.ServiceRequest;

import java.util.ArrayList;
import java.util.List;

@ServiceRequest
public abstract class RequestDocumentListBasedCreate extends
		RequestFlowCreate implements IDocumentListBasedRequest {

	private List<TransportDocument> documents = new ArrayList<>();
	
	public RequestDocumentListBasedCreate() {
		super();
	}

	@Override
	public List<TransportDocument> getDocuments() {
		return documents;
	}

	public void setDocuments(List<TransportDocument> documents) {
		this.documents = documents;
	}

}
