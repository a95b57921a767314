/*
 * Request body for setting an artifact, shaped like the add request. It is tied to a conversation
 * through its conversational base class.
 */
package de.obvara.cloudsuite.gears.core.service.viewer.impl;

import de.obvara.cloudsuite.gears.core.service.common.api.DtoArtifact;
import de.obvara.conversation.service.client.api.ConversationalRequest;
import de.obvara.tools.jaxrs.ServiceRequest;

@ServiceRequest
public class RequestSetArtifact
		extends ConversationalRequest {

	private DtoArtifact artifact;

	/**
	 * @return the artifact
	 */
	public DtoArtifact getArtifact() {
		return artifact;
	}

	/**
	 * @param artifact
	 *            the artifact to set
	 */
	public void setArtifact(DtoArtifact artifact) {
		this.artifact = artifact;
	}

}
