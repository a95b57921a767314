/*
 * Empty abstract base for IAuditProtocol implementations such as AuditV2Protocol.
 */
package de.obvara.security.audit.v2.core;

abstract public class CommonProtocol implements IAuditProtocol {

	public CommonProtocol() {
		super();
	}

}
