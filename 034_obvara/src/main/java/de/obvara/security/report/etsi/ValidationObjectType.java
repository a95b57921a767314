/*
 * Lists the validation object type URIs and resolves a URI back to its constant by exact,
 * case-sensitive string comparison.
 */
package de.obvara.security.report.etsi;

import java.util.Arrays;

public enum ValidationObjectType {

	CERTIFICATE("urn:etsi:019102:validationObject:certificate"), //
	CRL("urn:etsi:019102:validationObject:CRL"),
	OCSPRESPONSE("urn:etsi:019102:validationObject:OCSPResponse"),
	TIMESTAMP("urn:etsi:019102:validationObject:timestamp"),
	EVIDENCERECORD("urn:etsi:019102:validationObject:evidencerecord"),
	PUBLICKEY("urn:etsi:019102:validationObject:publicKey"),
	SIGNEDDATA("urn:etsi:019102:validationObject:signedData"),
	OTHER("urn:etsi:019102:validationObject:other");

	/**
	 * Unlike the Optional-returning lookups, this returns null when no constant matches, so
	 * callers must null-check. For example, a lowercase crl URI finds nothing because the CRL
	 * constant's URI is uppercase.
	 */
	public static ValidationObjectType ofUri(String uri) {
		return Arrays.stream(values()).filter(e -> e.getUri().equals(uri)).findFirst().orElse(null);
	}

	private String uri;

	ValidationObjectType(String uri) {
		this.uri = uri;
	}

	public String getUri() {
		return uri;
	}
}
