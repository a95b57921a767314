// Stand-in for the sign-me remote signing service client (de.galrovex.signme.api.v2, not served by any registry); the service itself is outside, so this only carries data.
package de.galrovex.signme.api.v2.gen;

/**
 * A signature process on the sign-me service.
 */
public class SignatureProcess {

	/** states of a process */
	public enum State {
		CREATED, CONSENTED, SIGNED, FAILED, CANCELED
	}

	private String signatureProcessId;

	private State state = State.CREATED;

	private String consentUrl;

	public String getConsentUrl() {
		return consentUrl;
	}

	public String getSignatureProcessId() {
		return signatureProcessId;
	}

	public State getState() {
		return state;
	}

	public void setConsentUrl(String consentUrl) {
		this.consentUrl = consentUrl;
	}

	public void setSignatureProcessId(String signatureProcessId) {
		this.signatureProcessId = signatureProcessId;
	}

	public void setState(State state) {
		this.state = state;
	}
}
