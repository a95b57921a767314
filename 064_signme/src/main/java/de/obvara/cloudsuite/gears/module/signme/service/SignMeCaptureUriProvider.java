/*
 * Supplies a fixed, relative URI for the flow conversation capture path. The class is deprecated.
 */
package de.obvara.cloudsuite.gears.module.signme.service;

import de.obvara.tools.net.IUriProvider;

import java.net.URI;

@Deprecated
public class SignMeCaptureUriProvider implements IUriProvider {

	@Override
	public URI getUri() {
		return URI.create("api/v1/flow/conversation/capture");
	}

}
