/*
 * Lists the three validation process URIs and resolves a URI to its constant, returning an empty
 * Optional when no URI matches exactly.
 */
package de.obvara.security.report.etsi;

import java.util.Arrays;
import java.util.Optional;

public enum ValidationProcessIdentifier {

	Basic("urn:etsi:019102:validationprocess:Basic"), // basic validation process
	LTVM("urn:etsi:019102:validationprocess:LTVM"), // validation with long term validation material
	LTA("urn:etsi:019102:validationprocess:LTA"); // archive validation process

	public static Optional<ValidationProcessIdentifier> ofUri(String uri) {
		return Arrays.stream(values()).filter(e -> e.getUri().equals(uri)).findFirst();
	}

	private String uri;

	ValidationProcessIdentifier(String uri) {
		this.uri = uri;
	}

	public String getUri() {
		return uri;
	}

	/**
	 * These checks compare by identity, which works because enum constants are singletons.
	 */
	public boolean isBasic() {
		return this == Basic;
	}

	public boolean isLTA() {
		return this == LTA;
	}

	public boolean isLTVM() {
		return this == LTVM;
	}
}
