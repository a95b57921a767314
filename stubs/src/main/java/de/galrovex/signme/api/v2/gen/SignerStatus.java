// Stand-in for the sign-me remote signing service client (de.galrovex.signme.api.v2, not served by any registry); the service itself is outside, so this only carries data.
package de.galrovex.signme.api.v2.gen;

/**
 * Enrollment state of a sign-me user for one signature type.
 */
public class SignerStatus {

	private boolean registered;

	private boolean identified;

	public boolean isIdentified() {
		return identified;
	}

	public boolean isRegistered() {
		return registered;
	}

	public void setIdentified(boolean identified) {
		this.identified = identified;
	}

	public void setRegistered(boolean registered) {
		this.registered = registered;
	}
}
