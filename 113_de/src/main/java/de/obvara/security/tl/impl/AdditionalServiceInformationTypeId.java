package de.obvara.security.tl.impl;

import java.util.Arrays;

/**
 * The known URIs of the <b>AdditionalServiceInformationType</b> extensions.
 * 
 * 
 */
public enum AdditionalServiceInformationTypeId {

	/**
	 * Marks the service as supporting the creation of qualified electronic
	 * signatures.
	 */
	ForeSignatures("http://uri.etsi.org/TrstSvc/TrustedList/SvcInfoExt/ForeSignatures"),

	/**
	 * Marks the service as supporting the creation of qualified electronic
	 * seals.
	 */
	ForeSeals("http://uri.etsi.org/TrstSvc/TrustedList/SvcInfoExt/ForeSeals"),

	/**
	 * Marks the service as supporting the creation of qualified website
	 * authentication certificates.
	 */
	ForWebSiteAuthentication("http://uri.etsi.org/TrstSvc/TrustedList/SvcInfoExt/ForWebSiteAuthentication"),

	/**
	 * Not (yet) a supported type.
	 */
	Other("");

	private String uri;

	/**
	 * Exact, case-sensitive String.equals over the constants in declaration order. Null or any
	 * unlisted URI falls back to Other.
	 */
	public static AdditionalServiceInformationTypeId ofUri(String uri) {
		return Arrays.stream(AdditionalServiceInformationTypeId.values()).filter(e -> e.getUri().equals(uri))
				.findFirst().orElse(Other);
	}

	private AdditionalServiceInformationTypeId(String uri) {
		this.uri = uri;
	}

	public String getUri() {
		return uri;
	}
}
