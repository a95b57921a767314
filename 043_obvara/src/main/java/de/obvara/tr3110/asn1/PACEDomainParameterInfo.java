/*
 * Models a security info whose OID is exactly one of four base identifiers. It reads an algorithm
 * identifier from element 1 and an optional integer parameter id from element 2 of the underlying
 * sequence.
 */
package de.obvara.tr3110.asn1;

import de.obvara.asn1.common.AlgorithmIdentifier;
import de.obvara.asn1.model.ASN1ValueHolder;
import de.obvara.tools.string.PrettyPrinter;

/**
 * {@link PACEDomainParameterInfo} information.
 * 
 */
public class PACEDomainParameterInfo extends SecurityInfo {

	static public class Factory extends
			SecurityInfo.Factory<PACEDomainParameterInfo> {

		@Override
		public boolean isFactoryFor(String oid) {
			if (oid.startsWith("0.4.0.127.0.7.2.2.4.1")
					|| oid.startsWith("0.4.0.127.0.7.2.2.4.2")
					|| oid.startsWith("0.4.0.127.0.7.2.2.4.3")
					|| oid.startsWith("0.4.0.127.0.7.2.2.4.4")) {
				int length = "0.4.0.127.0.7.2.2.4.1".length();
				// Matches only when the OID equals a base, which is 21 characters long. A longer
				// OID with one of these prefixes returns false without asking the superclass;
				// PACEInfo's factory claims those longer ones.
				if (oid.length() == length) {
					return true;
				}
				return false;
			}
			return super.isFactoryFor(oid);
		}
	}

	static public final Factory FACTORY = new Factory();

	/**
	 * Create and initialize a new {@link PACEDomainParameterInfo}.
	 */
	public PACEDomainParameterInfo() {
		super();
	}

	/**
	 * @return The domain parameter as defined by TR-03110.
	 */
	public AlgorithmIdentifier getDomainParameter() {
		return AlgorithmIdentifier.FACTORY.create(getValueHolder().getChild(1));
	}

	/**
	 * @return The parameter identifier as defined by TR-03110.
	 */
	public Integer getParameterId() {
		ASN1ValueHolder object = getValueHolder().getChild(2);
		// Element 2 is optional; when it is absent, null is returned rather than a default number.
		if (object == null) {
			return null;
		}
		return object.toDERInteger().getValue().intValue();
	}

	@Override
	public void toString(PrettyPrinter printer) {
		// The parent's members are printed first, then the domain parameter and parameter id.
		super.toString(printer);
		printer.appendMember("domainParameter", getDomainParameter(), null);
		printer.appendMember("parameterId", getParameterId(), null);
	}

}
