/*
 * Reply stage tagged with the Idle scheme URN that adds no fields and keeps the inherited isFinal
 * answer.
 */
package de.obvara.cloudsuite.gears.core.service.conversation.api;

import de.obvara.tools.jaxrs.ServiceParam;

@Deprecated
@ServiceParam
public class DtoIdleStage extends de.obvara.conversation.service.client.api.DtoReplyStage {

	public static final String SCHEME = "urn:obvara:names:conversation:1.0:schemes:Idle"; //$NON-NLS-1$

	public DtoIdleStage() {
		super(SCHEME);
	}
}
