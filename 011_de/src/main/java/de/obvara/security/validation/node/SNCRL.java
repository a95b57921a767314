/*
 * Revocation node for a CRL state (IVSCRL), using the "crl" icon suffix and a default name from
 * the bundle.
 */
package de.obvara.security.validation.node;

import de.obvara.security.validation.IVSCRL;
import de.obvara.security.validation.IVSRevocationRequest;
import de.obvara.security.validation.IValidationState;
import de.obvara.tools.message.IMessageBundle;

public class SNCRL extends SNRevocation {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	public SNCRL(final IValidationState state) {
		super(state);
	}

	public SNCRL(final String name, final IValidationState state) {
		super(name, state);
	}

	@Override
	protected String basicGetIconName() {
		return "crl"; //$NON-NLS-1$
	}

	@Override
	protected SNRevocationRequest createNode(IVSRevocationRequest state) {
		String msg = Msg.getString("SNCRL.LabelCRLRequest"); //$NON-NLS-1$
		return new SNCRLRequest(msg, state);
	}

	@Override
	protected String getDefaultName() {
		return Msg.getString("SNCRL.DefaultLabel"); //$NON-NLS-1$
	}

	@Override
	public IVSCRL getState() {
		return (IVSCRL) super.getState();
	}

}
