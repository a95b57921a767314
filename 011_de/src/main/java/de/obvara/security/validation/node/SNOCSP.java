/*
 * Revocation node for OCSP that reuses SNRevocation's child listing and supplies only the icon,
 * the default label and the request node type.
 */
package de.obvara.security.validation.node;

import de.obvara.security.validation.IVSRevocationRequest;
import de.obvara.security.validation.IValidationState;
import de.obvara.tools.message.IMessageBundle;

public class SNOCSP extends SNRevocation {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	public SNOCSP(IValidationState state) {
		super(state);
	}

	public SNOCSP(String name, IValidationState state) {
		super(name, state);
	}

	@Override
	protected String basicGetIconName() {
		return "ocsp";
	}

	/**
	 * Each request child is an SNOCSPRequest named with the same bundle label, so all requests
	 * under one node share that label.
	 */
	@Override
	protected SNRevocationRequest createNode(IVSRevocationRequest state) {
		String msg = Msg.getString("SNOCSP.LabelOCSPRequest");
		return new SNOCSPRequest(msg, state);
	}

	@Override
	protected String getDefaultName() {
		return Msg.getString("SNOCSP.DefaultLabel");
	}

}
