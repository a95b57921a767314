// Stand-in for the sign-me remote signing service client (de.galrovex.signme.api.v2, not served by any registry); the service itself is outside, so this only carries data.
package de.galrovex.signme.api.v2.gen;

/**
 * An identity verification process of a sign-me user.
 */
public class IdentityVerificationProcess {

	private String processId;

	private String interactionUrl;

	public String getInteractionUrl() {
		return interactionUrl;
	}

	public String getProcessId() {
		return processId;
	}

	public void setInteractionUrl(String interactionUrl) {
		this.interactionUrl = interactionUrl;
	}

	public void setProcessId(String processId) {
		this.processId = processId;
	}
}
