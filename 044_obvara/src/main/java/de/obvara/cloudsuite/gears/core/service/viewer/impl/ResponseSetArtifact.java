/*
 * Response type for setting an artifact; it carries no fields.
 */
package de.obvara.cloudsuite.gears.core.service.viewer.impl;

import de.obvara.tools.jaxrs.ServiceResponse;

@ServiceResponse
public class ResponseSetArtifact {

	public ResponseSetArtifact() {
		super();
	}

}
