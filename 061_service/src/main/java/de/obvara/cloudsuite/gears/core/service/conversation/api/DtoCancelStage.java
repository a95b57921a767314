/*
 * Reply stage tagged with the Cancel scheme URN, whose isFinal always returns true, so any holder
 * sees it as an ending stage.
 */
package de.obvara.cloudsuite.gears.core.service.conversation.api;

import de.obvara.tools.jaxrs.ServiceParam;

@Deprecated
@ServiceParam
public class DtoCancelStage extends de.obvara.conversation.service.client.api.DtoReplyStage {

	public static final String SCHEME = "urn:obvara:names:conversation:1.0:schemes:Cancel"; //$NON-NLS-1$

	public DtoCancelStage() {
		super(SCHEME);
	}

	@Override
	public boolean isFinal() {
		return true;
	}
}
