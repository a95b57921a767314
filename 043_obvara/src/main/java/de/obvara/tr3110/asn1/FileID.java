/*
 * Declares an ASN.1-backed type using the inherited factory as it is.
 */
package de.obvara.tr3110.asn1;

import de.obvara.asn1.model.ASN1Based;

public class FileID extends ASN1Based {

	static public class Factory extends ASN1Based.Factory<FileID> {
	}

	static public final Factory FACTORY = new Factory();

	public FileID() {
		super();
	}

}
