package de.obvara.cloudsuite.gears.core.service.timestamper.api;

import java.util.List;

import de.obvara.cloudsuite.gears.core.service.common.api.ResultCommon;
import de.obvara.cloudsuite.gears.core.service.common.api.TransportDocument;
import de.obvara.tools.jaxrs.ServiceParam;

/**
 * The result of a timestamper flow: the names of the processed documents and their timestamps.
 */
@ServiceParam
public class ResultTimestamper extends ResultCommon {

	/**
	 * Both lists stay null until set. Unlike in DtoValidationData, nothing here creates empty
	 * lists, so readers must check for null.
	 */
	private List<String> documentNames;
	/**
	 * Timestamps travel as transport documents, so each can be sent by value or by reference.
	 */
	private List<TransportDocument> documentTimestamps;

	public List<String> getDocumentNames() {
		return documentNames;
	}

	public List<TransportDocument> getDocumentTimestamps() {
		return documentTimestamps;
	}

	public void setDocumentNames(List<String> documentNames) {
		this.documentNames = documentNames;
	}

	public void setDocumentTimestamps(List<TransportDocument> documentTimestamps) {
		this.documentTimestamps = documentTimestamps;
	}

}
