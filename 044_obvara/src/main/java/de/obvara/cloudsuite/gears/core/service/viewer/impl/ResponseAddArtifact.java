/*
 * Response type for adding an artifact; it carries no fields.
 */
package de.obvara.cloudsuite.gears.core.service.viewer.impl;

import de.obvara.tools.jaxrs.ServiceResponse;

@ServiceResponse
public class ResponseAddArtifact {

	public ResponseAddArtifact() {
		super();
	}

}
