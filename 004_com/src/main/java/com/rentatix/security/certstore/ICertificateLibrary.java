/*
 * Registry of certificate node providers that can be added, removed and listed.
 */
package com.rentatix.security.certstore;

import java.util.List;

public interface ICertificateLibrary {

	public void addCertificateNodeProvider(ICertificateNodeProvider provider);

	public void removeCertificateNodeProvider(ICertificateNodeProvider provider);

	public List<ICertificateNodeProvider> getCertificateNodeProviders();

}
