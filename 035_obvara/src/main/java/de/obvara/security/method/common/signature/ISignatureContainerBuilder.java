package de.obvara.security.method.common.signature;

/**
 * A builder for signatures.
 * 
 */
public interface ISignatureContainerBuilder {

	/**
	 * Argument for signing attribute certificates.
	 */
	String ARG_ATTRIBUTECERTIFICATES = "attributeCertificates"; // $NON-NLS-1$

	/**
	 * Argument for including certificates in the signature.
	 */
	String ARG_INCLUDECERTIFICATES = "includeCertificates"; // $NON-NLS-1$

	/**
	 * Argument for the signer interface.
	 */
	String ARG_SIGNER = "signer"; // $NON-NLS-1$

	/**
	 * Argument for the name for finding a tsp service.
	 * 
	 * Deprecated, use {@link #ARG_TIMESTAMPDEVICE} to indicate the named
	 * timestamp device instead.
	 */
	@Deprecated
	String ARG_TIMESTAMPSERVICENAME = "timestampServiceName"; // $NON-NLS-1$

	/**
	 * Argument for indicating the timestamp device to be used for time
	 * stamping documents. The value supplied may be either a {@link String}
	 * naming the device or a (prepared) timestamp device instance.
	 */
	String ARG_TIMESTAMPDEVICE = "timestampDevice"; // $NON-NLS-1$

	/**
	 * Argument for the signature policy.
	 */
	String ARG_SIGNATUREPOLICY = "signaturePolicy"; // $NON-NLS-1$

	/**
	 * Argument for the commitment type to be signed.
	 */
	String ARG_COMMITMENTTYPE = "commitmentType"; // $NON-NLS-1$
}
