/*
 * Marks CMS content of the signed-and-enveloped type: its factory claims the OID below and
 * otherwise defers to CMSContent's factory. copy re-wraps basicCopy's result.
 */
package de.obvara.asn1.cms;

import java.io.IOException;

public class SignedAndEnvelopedData extends CMSContent {
	static public class Factory extends CMSContent.Factory<SignedAndEnvelopedData> {

		public Factory() {
		}

		@Override
		public boolean isFactoryFor(String oid) {
			if (oid.equals(OID)) {
				return true;
			}
			return super.isFactoryFor(oid);
		}
	}

	static final public Factory FACTORY = new Factory();

	static public final String OID = "1.2.840.113549.1.7.4";

	public SignedAndEnvelopedData copy() throws IOException {
		return FACTORY.create(basicCopy());
	}
}
