/*
 * Maps each proof-of-existence type URI to an enum constant. ofUri searches the constants in
 * declaration order by exact string equality. It returns an empty Optional when nothing matches, a
 * null URI included.
 */
package de.obvara.security.report.etsi;

import java.util.Arrays;
import java.util.Optional;

public enum TypeOfProof {

	VALIDATION("urn:etsi:019102:poetype:validation"), //
	PROVIDED("urn:etsi:019102:poetype:provided"), //
	POLICY("urn:etsi:019102:poetype:policy");

	public static Optional<TypeOfProof> ofUri(String uri) {
		return Arrays.stream(values()).filter(e -> e.getUri().equals(uri)).findFirst();
	}

	private String uri;

	TypeOfProof(String uri) {
		this.uri = uri;
	}

	public String getUri() {
		return uri;
	}

	public boolean isPolicy() {
		return this == POLICY;
	}

	public boolean isProvided() {
		return this == PROVIDED;
	}

	public boolean isValidation() {
		return this == VALIDATION;
	}

}
