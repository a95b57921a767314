/*
 * Holds one IElement under the name script, settable and readable, with no other state or
 * behaviour.
 */
package de.obvara.security.smartcard.model;

import de.obvara.tools.infoset.IElement;

public class CiIdentification {

	private IElement script;

	public CiIdentification() {
		super();
	}

	public IElement getScript() {
		return script;
	}

	public void setScript(IElement script) {
		this.script = script;
	}

}
