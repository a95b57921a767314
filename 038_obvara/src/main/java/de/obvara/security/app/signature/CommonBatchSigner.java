package de.obvara.security.app.signature;

import de.obvara.security.device.common.CommonDevice;
import de.obvara.tools.conversation.IConversation;

/**
 * A common implementation of the batch style {@link ISigner}.
 *
 */
public abstract class CommonBatchSigner extends CommonSigner {

	/**
	 * Base for signers whose subclasses must supply the actual batch signing step; authorization,
	 * licensing and task bookkeeping stay in the inherited flow.
	 */
	protected CommonBatchSigner(CommonDevice device) {
		super(device);
	}

	@Override
	protected abstract IConversation<?> basicSignAuthorized();

}
