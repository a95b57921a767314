// Stand-in for the sign-me remote signing service client (de.galrovex.signme.api.v2, not served by any registry); the service itself is outside, so this only carries data.
package de.galrovex.signme.api.v2.gen;

/**
 * One DER encoded certificate as returned by the sign-me service.
 */
public class Certificate {

	private byte[] certificate;

	public Certificate() {
	}

	public Certificate(byte[] certificate) {
		this.certificate = certificate;
	}

	public byte[] getCertificate() {
		return certificate;
	}

	public void setCertificate(byte[] certificate) {
		this.certificate = certificate;
	}
}
