/*
 * An attribute pointing to one signature policy through an IPolicyReference, identified by its OID
 * constant.
 */
package de.obvara.security.signature.attribute;

import de.obvara.security.signature.policy.IPolicyReference;

public interface ISignaturePolicyIdentifierAttribute extends IAttribute {

	public static final String OID = "1.2.840.113549.1.9.16.2.15";

	public IPolicyReference getPolicy();

}
