/*
 * A mutable holder for the originator of a key agreement. It stays null until setOriginator is
 * called.
 */
package de.obvara.security.app.crypt;

/**
 * Save infos for an InKeyAgreement structure.
 */
public class KeyAgreement implements IKeyAgreement {

	private IOriginator originator;

	@Override
	public IOriginator getOriginator() {
		return originator;
	}

	public void setOriginator(IOriginator pOriginator) {
		originator = pOriginator;
	}

}
