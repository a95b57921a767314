package de.obvara.asn1.cms;

import java.io.IOException;

/**
 * <code>SEQUENCE<code>
 * 
 *  EnvelopedData ::= SEQUENCE {
 *      version CMSVersion,
 *      originatorInfo [0] IMPLICIT OriginatorInfo OPTIONAL,
 *      recipientInfos RecipientInfos,
 *      encryptedContentInfo EncryptedContentInfo,
 *      unprotectedAttrs [1] IMPLICIT UnprotectedAttributes OPTIONAL }
 * </pre>
 * 
 */
public class EnvelopedData extends CMSContent {

	static public class Factory extends CMSContent.Factory<EnvelopedData> {

		@Override
		public boolean isFactoryFor(String oid) {
			// When this OID matches, this factory claims the content type; any other OID goes to
			// the parent factory.
			if (oid.equals("1.2.840.113549.1.7.3")) {
				return true;
			}
			return super.isFactoryFor(oid);
		}

	}

	public static final EnvelopedData.Factory FACTORY = new Factory();

	/**
	 * @return A deep copy of the receiver
	 */
	public EnvelopedData copy() throws IOException {
		return FACTORY.create(basicCopy());
	}

	/**
	 * The recipient infos stand at 1, or at 2 when the optional originatorInfo [0] is present; the
	 * encrypted content info follows them.
	 */
	private int getRecipientInfosIndex() {
		return getValueHolder().getChildIfTagged(1, 0) == null ? 1 : 2;
	}

	public EncryptedContentInfo getEncryptedContentInfo() {
		return EncryptedContentInfo.FACTORY.create(getValueHolder().getChild(getRecipientInfosIndex() + 1));
	}

	public RecipientInfos getRecipientInfos() {
		return RecipientInfos.FACTORY.create(getValueHolder().getChild(getRecipientInfosIndex()));
	}

	public void setEncryptedContentInfo(EncryptedContentInfo encryptedContentInfo) {
		getValueHolder().setChild(getRecipientInfosIndex() + 1, encryptedContentInfo);
	}

	/**
	 * Writes position 1, or 2 when originatorInfo is present.
	 */
	public void setRecipientInfos(RecipientInfos recipientInfos) {
		getValueHolder().setChild(getRecipientInfosIndex(), recipientInfos);
	}

}
