/*
 * An attribute holding an array of timestamp tokens, identified by the dotted OID string in its
 * OID constant.
 */
package de.obvara.security.signature.attribute;

import de.obvara.security.timestamp.ITimestampToken;

public interface ISignatureTimestampAttribute extends IAttribute {

	public static final String OID = "1.2.840.113549.1.9.16.2.14";

	public ITimestampToken[] getTimestamps();

}
