// Stand-in for the sign-me remote signing service client (de.galrovex.signme.api.v2, not served by any registry); the service itself is outside, so this only carries data.
package de.galrovex.signme.api.v2.gen;

/**
 * Version of the sign-me service.
 */
public class VersionAndDate {

	private String version;

	private String date;

	public String getDate() {
		return date;
	}

	public String getVersion() {
		return version;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
