package de.obvara.security.extension;

import java.io.IOException;
import java.security.cert.X509Extension;

/**
 * Definition interface for an X509 certificate extension handler.
 * 
 */
public interface IX509ExtensionHandler {

	/**
	 * 
	 * @return the OID of the extension {@code handler} is able to process
	 * 
	 */
	public String getOID();

	/**
	 * 
	 * @return A short label describing the extension.
	 */
	public String getLabel();

	/**
	 * This converts the extension data into a string with a standardized
	 * representation:
	 * <ul>
	 * <li>Data that are os described by dedicated OIDs (e.g. AuthorityKeyIdentifier described in
	 * 2.5.29.35) are converted by a specialized handler into a specialized
	 * representation that is human readable, e.g. self explaining string
	 * <verbatim>AuthorityCertIssuer: CN=TestCA,C=DE</verbatim></li>
	 * <li>Data that are not that special (but have a defined embedding by
	 * another specialized extension handler) are represented using the standard
	 * representation of ANS1 encoded data (ofr the world as long as using
	 * bouncy castle)</li>
	 * <li>Data that are unknown to the system are converted to a octet string
	 * (when the dsta are wrapped in another octet string this is de-guarded
	 * before fixed to the string representation. example: ends with e.g.
	 * '#(6d6c6c21c3a4c3b6c3bc)'</li>
	 * </ul>
	 * 
	 * @param object
	 * 
	 * @return the String representation of an extensions value in the extension
	 *         {@code object}.
	 * 
	 * @throws IOException
	 */
	public String getStringValue(X509Extension object) throws IOException;

}
