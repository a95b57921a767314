/*
 * Reads a security info whose second element is the algorithm identifier of domain parameters and
 * whose optional third element is an integer key id; its factory accepts the two bare chip
 * authentication prefixes besides what the superclass accepts.
 */
package de.obvara.tr3110.asn1;

import de.obvara.asn1.common.AlgorithmIdentifier;
import de.obvara.asn1.model.ASN1ValueHolder;
import de.obvara.tools.string.PrettyPrinter;

public class ChipAuthenticationDomainParameterInfo extends SecurityInfo {

	static public class Factory extends
			SecurityInfo.Factory<ChipAuthenticationDomainParameterInfo> {

		@Override
		public boolean isFactoryFor(String oid) {
			// Both prefixes also match the longer protocol OIDs, and the compared string has the
			// same length as the prefix. So 0.4.0.127.0.7.2.2.3.1 is accepted here and
			// 0.4.0.127.0.7.2.2.3.1.2 is rejected.
			if (oid.startsWith("0.4.0.127.0.7.2.2.3.1") || oid.startsWith("0.4.0.127.0.7.2.2.3.2")) {
				return oid.length() == "0.4.0.127.0.7.2.2.4.1".length();
			}
			return super.isFactoryFor(oid);
		}
	}

	protected static final String[] OIDS = { "0.4.0.127.0.7.2.2.3.1", "0.4.0.127.0.7.2.2.3.2" };

	public static final Factory FACTORY = new Factory();

	public AlgorithmIdentifier getDomainParameter() {
		return AlgorithmIdentifier.FACTORY
				.create(getValueHolder().getChild(1));
	}

	public Integer getKeyId() {
		final ASN1ValueHolder object = getValueHolder().getChild(2);
		if (object == null)
			return null;
		return object.toDERInteger().getValue().intValue();
	}

	@Override
	public void toString(PrettyPrinter printer) {
		super.toString(printer);
		printer.appendMember("domainParameter", getDomainParameter(), null);
		printer.appendMember("keyId", getKeyId(), null);
	}

}
