/*
 * Models EncryptedData. The factory accepts the encryptedData object identifier on top of the
 * CMSContent checks. The encrypted content info is read from and written to child 1 of the
 * sequence, and the version and unprotected attributes are not handled here.
 */
package de.obvara.asn1.cms;

import java.io.IOException;

/**
 * <code>SEQUENCE<code>
 * 
 *  EncryptedData ::= SEQUENCE {
 *      version CMSVersion,
 *      encryptedContentInfo EncryptedContentInfo,
 *      unprotectedAttrs [1] IMPLICIT UnprotectedAttributes OPTIONAL }
 * </pre>
 * 
 */
public class EncryptedData extends CMSContent {

	static public class Factory extends CMSContent.Factory<EncryptedData> {

		@Override
		public boolean isFactoryFor(String oid) {
			// Exact string match; any other identifier is left to the superclass check.
			if (oid.equals("1.2.840.113549.1.7.6")) {
				return true;
			}
			return super.isFactoryFor(oid);
		}

	}

	public static final EncryptedData.Factory FACTORY = new Factory();

	/**
	 * @return A deep copy of the receiver
	 */
	public EncryptedData copy() throws IOException {
		return FACTORY.create(basicCopy());
	}

	public EncryptedContentInfo getEncryptedContentInfo() {
		return EncryptedContentInfo.FACTORY.create(getValueHolder().getChild(1));
	}

	public void setEncryptedContentInfo(EncryptedContentInfo encryptedContentInfo) {
		getValueHolder().setChild(1, encryptedContentInfo);
	}

}
