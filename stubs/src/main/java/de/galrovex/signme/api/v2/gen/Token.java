// Stand-in for the sign-me remote signing service client (de.galrovex.signme.api.v2, not served by any registry); the service itself is outside, so this only carries data.
package de.galrovex.signme.api.v2.gen;

import java.util.ArrayList;
import java.util.List;

/**
 * A key of a sign-me user with the id of its certificate.
 */
public class Token {

	private String certificateId;

	private List<TokenCapability> capabilities = new ArrayList<>();

	public List<TokenCapability> getCapabilities() {
		return capabilities;
	}

	public String getCertificateId() {
		return certificateId;
	}

	public void setCapabilities(List<TokenCapability> capabilities) {
		this.capabilities = capabilities;
	}

	public void setCertificateId(String certificateId) {
		this.certificateId = certificateId;
	}
}
