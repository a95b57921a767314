package de.obvara.asn1.cms;

import de.obvara.asn1.common.Version;
import de.obvara.asn1.model.ASN1Based;

import java.io.IOException;

/**
 * The abstract value object for all classes contained as content in a cms
 * object.
 * 
 */
abstract public class CMSContent extends ASN1Based {
	static public class Factory<T extends CMSContent> extends ASN1Based.Factory<T> {
		public boolean isFactoryFor(String contentTypeId) {
			return false;
		}
	}

	static final String OID_data = "1.2.840.113549.1.7.1"; //$NON-NLS-1$
	static final String OID_signedData = "1.2.840.113549.1.7.2"; //$NON-NLS-1$
	static final String OID_envelopedData = "1.2.840.113549.1.7.3"; //$NON-NLS-1$
	static final String OID_signedAndEnvelopedData = "1.2.840.113549.1.7.4"; //$NON-NLS-1$
	static final String OID_digestedData = "1.2.840.113549.1.7.5"; //$NON-NLS-1$
	static final String OID_encryptedData = "1.2.840.113549.1.7.6"; //$NON-NLS-1$

	/**
	 * Checked in array order; an identifier no listed factory claims gets UnknownContent.FACTORY,
	 * so the result is never null.
	 */
	public static CMSContent.Factory findFactory(String contentTypeId) {
		Factory[] factories = new Factory[] { Data.FACTORY,
				DigestedData.FACTORY, EncryptedData.FACTORY,
				EnvelopedData.FACTORY, SignedAndEnvelopedData.FACTORY,
				SignedData.FACTORY, };
		for (CMSContent.Factory factory : factories) {
			if (factory.isFactoryFor(contentTypeId)) {
				return factory;
			}
		}
		return UnknownContent.FACTORY;
	}

	/**
	 * @return The DER encoded form of this element.
	 * @see ASN1Based#getDEREncoded()
	 * 
	 * @throws IOException
	 */
	public byte[] getBytes() throws IOException {
		return getDEREncoded();
	}

	/**
	 * The version for this structure.
	 * 
	 * <p>
	 * If you want to set a new version structure, use
	 * {@link #setVersion(Version)}.
	 * </p>
	 * 
	 * 
	 * @return The version for this structure.
	 */
	public Version getVersion() {
		// The version is expected as the first child of every content structure.
		return Version.FACTORY.create(getValueHolder().getChild(0));
	}

	/**
	 * @param newVersion
	 * @see #getVersion()
	 */
	public void setVersion(Version newVersion) {
		getValueHolder().setChild(0, newVersion);
	}
}
