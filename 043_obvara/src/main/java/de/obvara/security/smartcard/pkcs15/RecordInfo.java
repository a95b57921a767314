package de.obvara.security.smartcard.pkcs15;

import de.obvara.asn1.model.ASN1Based;

/**
 * A class that is used in different placed within smartprofile definitions. It
 * denotes a special access to files that are organized in records.
 * 
 * <code><pre>
 * RecordInfo ::= 
 *  SEQUENCE {
 * 	recordNumber INTEGER,
 *  recordCount	INTEGER,		
 * }
 * </pre></code>
 * 
 */
public class RecordInfo extends ASN1Based {

	/**
	 * Gives the record fields no accessors. The value is reachable only through the value holder.
	 */
	static class Factory extends ASN1Based.Factory<RecordInfo> {
		//
	}

	public static final Factory FACTORY = new Factory();

}
