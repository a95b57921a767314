package de.obvara.cloudsuite.gears.core.service.explorer.api;

import java.util.List;

import de.obvara.cloudsuite.gears.core.service.common.api.DtoArtifact;
import de.obvara.cloudsuite.gears.core.service.common.api.ResultCommon;
import de.obvara.tools.jaxrs.ServiceParam;

/**
 * The result of an explorer flow: the names of the explored documents and the artifacts of the flow.
 */
@ServiceParam
public class ResultExplorer extends ResultCommon {

	/**
	 * Both lists start null, not empty; readers must handle null when the flow set none.
	 */
	private List<String> documentNames;
	private List<DtoArtifact> artifacts;

	public List<DtoArtifact> getArtifacts() {
		return artifacts;
	}

	public List<String> getDocumentNames() {
		return documentNames;
	}

	/**
	 * Keeps the caller's list itself, so later changes to it show in the result.
	 */
	public void setArtifacts(List<DtoArtifact> artifacts) {
		this.artifacts = artifacts;
	}

	public void setDocumentNames(List<String> documentNames) {
		this.documentNames = documentNames;
	}

}
