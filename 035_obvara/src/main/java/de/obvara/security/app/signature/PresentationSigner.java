package de.obvara.security.app.signature;

import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.device.IDevice;
import de.obvara.security.signature.common.IToBeSignedData;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.conversation.impl.Conversation;

/**
 * A delegating {@link ISigner} for presentation purposes only.
 * 
 * Signing is not supported and always fails.
 * 
 */
@SuppressWarnings("unchecked")
public class PresentationSigner extends DelegatingSigner {

	public PresentationSigner(IDevice device, ISigner wrapped) {
		super(device, wrapped);
	}

	/**
	 * The wrapped signer is deliberately not disposed through this wrapper.
	 */
	@Override
	public void dispose() {
		// ignore, nothing to cleanup
	}

	/**
	 * This overrides the disposal-checking sign, so signing fails every time, even before dispose.
	 */
	@Override
	public IConversation sign(IToBeSignedData toBeSignedData) {
		return Conversation.failed(new SecurityApplicationException(
				"Illegal operation on presentation signer"));
	}

}
