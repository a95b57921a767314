package de.obvara.asn1.cms;

import de.obvara.asn1.common.Version;
import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1SetHolder;
import de.obvara.asn1.model.ASN1ValueHolder;

/**
 * The signer infos of a {@link SignedData}.
 * 
 * <pre>
 * SignerInfos ::= SET OF SignerInfo
 * </pre>
 */
public class SignerInfos extends ASN1Based {
	/**
	 * Children are kept in an ASN1SetHolder rather than the default holder.
	 */
	static public class Factory extends ASN1Based.Factory<SignerInfos> {
		@Override
		protected ASN1ValueHolder basicCreateValueHolder() {
			// Children go into an ASN1SetHolder to match SET OF.
			return new ASN1SetHolder();
		}
	}

	static final public Factory FACTORY = new Factory();

	public void add(SignerInfo signerInfo) {
		getValueHolder().addChild(signerInfo);
	}

	/**
	 * @param index
	 *            The index element in set
	 * @return The signerInfo
	 */
	public SignerInfo get(int index) {
		return SignerInfo.FACTORY.create(getValueHolder().getChild(index));
	}

	/**
	 * @return <code>true</code> if at least one signer info carries the version given; signer infos
	 *         without a version do not count.
	 */
	public boolean isAnySignerInfoVersion(int version) {
		// An empty set gives false; the loop stops at the first match.
		for (int i = 0; i < size(); i++) {
			Version signerInfoVersion = get(i).getVersion();
			// A signer info without a version is skipped rather than failing.
			if (signerInfoVersion != null && signerInfoVersion.getIntValue() == version) {
				return true;
			}
		}
		return false;
	}

	@Override
	public int size() {
		return getValueHolder().size();
	}
}
