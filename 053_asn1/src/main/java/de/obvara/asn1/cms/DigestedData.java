/*
 * Models the DigestedData content over a sequence holder, with each field at a fixed child
 * position: 1 is the digest algorithm, 2 the encapsulated content info and 3 the digest. The
 * factory accepts the digestedData object identifier as well as anything the CMSContent factory
 * accepts. Position 0, the version, is not read or written here.
 */
package de.obvara.asn1.cms;

import de.obvara.asn1.common.AlgorithmIdentifier;

import java.io.IOException;

/**
 * <code>SEQUENCE<code>
 * 
 *  DigestedData ::= SEQUENCE {
 *      version CMSVersion,
 *      digestAlgorithm DigestAlgorithmIdentifier,
 *      encapContentInfo EncapsulatedContentInfo,
 *      digest Digest
 *    }
 * </pre>
 * 
 */
public class DigestedData extends CMSContent {

	static public class Factory extends CMSContent.Factory<DigestedData> {

		@Override
		public boolean isFactoryFor(String oid) {
			// The check is an exact string comparison, and any other identifier falls through to
			// the superclass test.
			if (oid.equals("1.2.840.113549.1.7.5")) {
				return true;
			}
			return super.isFactoryFor(oid);
		}

	}

	public static final DigestedData.Factory FACTORY = new Factory();

	/**
	 * @return A deep copy of the receiver
	 */
	public DigestedData copy() throws IOException {
		return FACTORY.create(basicCopy());
	}

	public ContentInfo getContentInfo() {
		// The child at position 2 is built through CMS.FACTORY rather than a factory specific to
		// ContentInfo.
		return CMS.FACTORY.create(getValueHolder().getChild(2));
	}

	public Digest getDigest() {
		return Digest.FACTORY.create(getValueHolder().getChild(3));
	}

	public AlgorithmIdentifier getDigestAlgorithm() {
		return AlgorithmIdentifier.FACTORY.create(getValueHolder().getChild(1));
	}

	public void setContentInfo(ContentInfo contentInfo) {
		getValueHolder().setChild(2, contentInfo);
	}

	public void setDigest(Digest digest) {
		getValueHolder().setChild(3, digest);
	}

	public void setDigestAlgorithm(AlgorithmIdentifier digestAlgo) {
		getValueHolder().setChild(1, digestAlgo);
	}

}
