/*
 * Revocation request node for CRL requests (IVSCRLRequest). It shares the "crl" icon suffix with
 * SNCRL and has its own default name. It narrows getState by a cast that fails at first use for a
 * state of another type.
 */
package de.obvara.security.validation.node;

import de.obvara.security.validation.IVSCRLRequest;
import de.obvara.security.validation.IValidationState;
import de.obvara.tools.message.IMessageBundle;

public class SNCRLRequest extends SNRevocationRequest {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	public SNCRLRequest(final IValidationState state) {
		super(state);
	}

	public SNCRLRequest(final String name, final IValidationState state) {
		super(name, state);
	}

	@Override
	protected String basicGetIconName() {
		return "crl"; //$NON-NLS-1$
	}

	@Override
	protected String getDefaultName() {
		return Msg.getString("SNCRLRequest.DefaultLabel"); //$NON-NLS-1$
	}

	@Override
	public IVSCRLRequest getState() {
		return (IVSCRLRequest) super.getState();
	}
}
