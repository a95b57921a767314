package de.obvara.cloudsuite.gears.core.service.viewer.api;

import java.util.List;

import de.obvara.cloudsuite.gears.core.service.common.api.DtoArtifact;
import de.obvara.cloudsuite.gears.core.service.common.api.ResultCommon;
import de.obvara.tools.jaxrs.ServiceParam;

/**
 * The result of a viewer flow: the name of the viewed document and the artifacts of the flow.
 */
@ServiceParam
public class ResultViewer extends ResultCommon {

	/**
	 * Both fields stay null until set, and no default list is created, so readers must allow null
	 * artifacts.
	 */
	private String documentName;
	private List<DtoArtifact> artifacts;

	public List<DtoArtifact> getArtifacts() {
		return artifacts;
	}

	public String getDocumentName() {
		return documentName;
	}

	public void setArtifacts(List<DtoArtifact> artifacts) {
		this.artifacts = artifacts;
	}

	public void setDocumentName(String documentName) {
		this.documentName = documentName;
	}

}
