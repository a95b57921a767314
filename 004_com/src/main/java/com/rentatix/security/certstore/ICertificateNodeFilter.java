package com.rentatix.security.certstore;

/**
 * Filter on certificate nodes.
 *
 * Used for lookup, ...
 *
 */
public interface ICertificateNodeFilter {
	/**
	 * Check for acceptability.
	 *
	 * @param node
	 *            The node to check.
	 * @return True if the node is accepted, false otherwise.
	 */
	boolean accept(ICertificateNode node);

}
