package de.obvara.security.device.pkcs11.certificate;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;

/**
 * One certificate found in a slot, together with whether a matching private key was detected for
 * it.
 */
public class SlotContent {
	
	private IX509Certificate certificate;
	// whether we know there is a key available (for reading or signing)
	// this may return true for static tokens
	private boolean keyAvailable;

	public SlotContent(IX509Certificate certificate, boolean keyAvailable) {
		this.certificate = certificate;
		this.keyAvailable = keyAvailable;
	}
	
	public IX509Certificate getCertificate() {
		return certificate;
	}
	
	public boolean isKeyAvailable() {
		return keyAvailable;
	}
	
	public void setCertificate(IX509PublicKeyCertificate certificate) {
		this.certificate = certificate;
	}
	
	public void setKeyAvailable(boolean keyAvailable) {
		this.keyAvailable = keyAvailable;
	}
}
