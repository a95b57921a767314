package de.obvara.security.method.common.signature;

public interface ISignatureContainerBuilder {

	/**
	 * {@link Boolean} said {@link AttributeCertificate}s are included into to the
	 * created signature structures.
	 */
	String ARG_ATTRIBUTE_CERTIFICATES = "attributeCertificates";

	/**
	 * {@link Boolean} said certificate chains are included into to the created
	 * signature structures.
	 */
	String ARG_INCLUDE_CERTIFICATES = "includeCertificates";

	/**
	 * The {@link ICredential} instance used to generate signatures.
	 */
	String ARG_SIGNER = "signer";

	/**
	 * The configured timestamp service name - timestamping replaced by
	 * {@code ARG_TIMESTAMP_DEVICE}
	 */
	@Deprecated
	String ARG_TIMESTAMP_SERVICE_NAME = "timestampServiceName";

	/**
	 * The instance of {@link ITimestampDevice} that provides timestamps
	 */
	String ARG_TIMESTAMP_DEVICE = "timestampDevice";

	/**
	 * The instance of {@link ISignaturePolicy} that provides a signature policy.
	 */
	String ARG_SIGNATURE_POLICY = "signaturePolicy";

	/**
	 * Args key under which the commitment type for created signatures is passed.
	 */
	String ARG_COMMITMENT_TYPE = "commitmentType";

}
