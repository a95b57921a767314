package com.rentatix.security.certstore;

import java.util.List;

/**
 * Part of the certificate lib subsystem.
 *
 * Central to ICertificateLibrary.
 *
 * Provides the list of root nodes under which all accessible certificates of
 * this classes origin can be found.
 *
 */
public interface ICertificateNodeProvider {

	/**
	 * Return all root nodes of this type.
	 *
	 * @return The list of all root nodes provided by this provider.
	 */
	List<ICertificateNode> getCertificateNodes();

}
