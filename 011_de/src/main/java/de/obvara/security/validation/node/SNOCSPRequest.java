/*
 * Concrete OCSP request node that adds only its icon and localized default label to the signature
 * and certificate children built by SNRevocationRequest.
 */
package de.obvara.security.validation.node;

import de.obvara.security.validation.IValidationState;
import de.obvara.tools.message.IMessageBundle;

public class SNOCSPRequest extends SNRevocationRequest {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	public SNOCSPRequest(IValidationState state) {
		super(state);
	}

	public SNOCSPRequest(String name, IValidationState state) {
		super(name, state);
	}

	@Override
	protected String basicGetIconName() {
		return "ocsp";
	}

	@Override
	protected String getDefaultName() {
		return Msg.getString("SNOCSPRequest.DefaultLabel");
	}

}
