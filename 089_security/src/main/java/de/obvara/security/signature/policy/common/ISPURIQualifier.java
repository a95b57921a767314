package de.obvara.security.signature.policy.common;

import de.obvara.security.signature.policy.IQualifier;

/**
 * An {@link IQualifier} containing a URI value for access to policy details by
 * the client application.
 */
public interface ISPURIQualifier extends IQualifier {

	/**
	 * Object identifier that marks a qualifier as carrying a policy URI.
	 */
	public final static String OID = "1.2.840.113549.1.9.16.5.1";//$NON-NLS-1$

	String getURI();

}
