package de.obvara.security.report.etsi;

/**
 * The status sub-indications of a validation report (ETSI TS 119 102), each with its name and
 * URI; they refine the {@link StatusMainIndication}.
 */
public enum StatusSubIndication {

	/**
	 * Each name equals the constant's own name, and each URI is "urn:etsi:019102:subindication:"
	 * followed by that name. Keep all three in step when adding a constant.
	 */
	FORMAT_FAILURE("FORMAT_FAILURE", "urn:etsi:019102:subindication:FORMAT_FAILURE"),

	HASH_FAILURE("HASH_FAILURE", "urn:etsi:019102:subindication:HASH_FAILURE"),

	SIG_CRYPTO_FAILURE("SIG_CRYPTO_FAILURE", "urn:etsi:019102:subindication:SIG_CRYPTO_FAILURE"),

	REVOKED("REVOKED", "urn:etsi:019102:subindication:REVOKED"),

	CHAIN_CONSTRAINTS_FAILURE("CHAIN_CONSTRAINTS_FAILURE", "urn:etsi:019102:subindication:CHAIN_CONSTRAINTS_FAILURE"),

	CERTIFICATE_CHAIN_GENERAL_FAILURE("CERTIFICATE_CHAIN_GENERAL_FAILURE", "urn:etsi:019102:subindication:CERTIFICATE_CHAIN_GENERAL_FAILURE"),

	CRYPTO_CONSTRAINTS_FAILURE("CRYPTO_CONSTRAINTS_FAILURE", "urn:etsi:019102:subindication:CRYPTO_CONSTRAINTS_FAILURE"),

	EXPIRED("EXPIRED", "urn:etsi:019102:subindication:EXPIRED"),

	NOT_YET_VALID("NOT_YET_VALID", "urn:etsi:019102:subindication:NOT_YET_VALID"),

	SIGNED_DATA_NOT_FOUND("SIGNED_DATA_NOT_FOUND", "urn:etsi:019102:subindication:SIGNED_DATA_NOT_FOUND"),

	NO_CERTIFICATE_CHAIN_FOUND("NO_CERTIFICATE_CHAIN_FOUND", "urn:etsi:019102:subindication:NO_CERTIFICATE_CHAIN_FOUND"),

	REVOKED_NO_POE("REVOKED_NO_POE", "urn:etsi:019102:subindication:REVOKED_NO_POE"),

	REVOKED_CA_NO_POE("REVOKED_CA_NO_POE", "urn:etsi:019102:subindication:REVOKED_CA_NO_POE"),

	OUT_OF_BOUNDS_NO_POE("OUT_OF_BOUNDS_NO_POE", "urn:etsi:019102:subindication:OUT_OF_BOUNDS_NO_POE"),

	CRYPTO_CONSTRAINTS_FAILURE_NO_POE("CRYPTO_CONSTRAINTS_FAILURE_NO_POE", "urn:etsi:019102:subindication:CRYPTO_CONSTRAINTS_FAILURE_NO_POE"),

	TRY_LATER("TRY_LATER", "urn:etsi:019102:subindication:TRY_LATER"),

	INVALID_MODIFICATIONS("INVALID_MODIFICATIONS", "urn:etsi:019102:subindication:INVALID_MODIFICATIONS");

	private final String name;

	private final String uri;

	/**
	 * The name is stored separately from name(), but for every constant here the two give the same
	 * text.
	 */
	private StatusSubIndication(String name, String uri) {
		this.name = name;
		this.uri = uri;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return the URI
	 */
	public String getUri() {
		return uri;
	}

}
