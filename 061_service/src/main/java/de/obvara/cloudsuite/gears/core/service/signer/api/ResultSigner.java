package de.obvara.cloudsuite.gears.core.service.signer.api;

import java.util.List;

import de.obvara.cloudsuite.gears.core.service.common.api.ResultCommon;
import de.obvara.cloudsuite.gears.core.service.common.api.TransportDocument;
import de.obvara.tools.jaxrs.ServiceParam;

/**
 * The result of a signer flow: the names of the signed documents and their signatures.
 */
@ServiceParam
public class ResultSigner extends ResultCommon {

	/**
	 * Both lists start null, not empty; readers must handle null when the flow set none.
	 */
	private List<String> documentNames;
	private List<TransportDocument> signatures;

	public List<String> getDocumentNames() {
		return documentNames;
	}

	public List<TransportDocument> getSignatures() {
		return signatures;
	}

	public void setDocumentNames(List<String> documentNames) {
		this.documentNames = documentNames;
	}

	/**
	 * Keeps the caller's list itself, so later changes to it show in the result.
	 */
	public void setSignatures(List<TransportDocument> signatures) {
		this.signatures = signatures;
	}

}
