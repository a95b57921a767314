/*
 * Reply stage under the Error scheme URN whose isFinal always returns true and which carries one
 * error detail.
 */
package de.obvara.cloudsuite.gears.core.service.conversation.api;

import de.obvara.conversation.service.client.api.DtoErrorDetail;
import de.obvara.tools.jaxrs.ServiceParam;

@Deprecated
@ServiceParam
public class DtoErrorStage extends de.obvara.conversation.service.client.api.DtoReplyStage {

	public static final String SCHEME = "urn:obvara:names:conversation:1.0:schemes:Error"; //$NON-NLS-1$

	private DtoErrorDetail error;

	public DtoErrorStage() {
		super(SCHEME);
	}

	/**
	 * The scheme is handed up first and the detail stored after; the no-arg constructor leaves
	 * error null until setError fills it.
	 */
	public DtoErrorStage(DtoErrorDetail error) {
		super(SCHEME);
		this.error = error;
	}

	public DtoErrorDetail getError() {
		return error;
	}

	@Override
	public boolean isFinal() {
		return true;
	}

	public void setError(DtoErrorDetail error) {
		this.error = error;
	}
}
