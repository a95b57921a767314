package com.rentatix.security.certstore.certs;

/**
 * The local function sharing interface for certificate store node processors
 * with direct access to a X509 file store.
 * 
 */
public interface IFileBasedCertificateImporter extends ICertificateImporter {

	/**
	 * The file containing the X509 store (keystore)
	 */
	public static final String ARG_LOCATOR = "locator";

	/**
	 * The flag indicating if the certificates entries should be handled over
	 * reliable copy operations. If you are working with many small files you
	 * might like to suppress the copy here to avoid the performance phenomens.
	 */
	public static final String ARG_COPY = "copy";

}
