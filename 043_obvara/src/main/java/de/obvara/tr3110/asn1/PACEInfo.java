/*
 * Models a security info whose OID extends one of four base identifiers, with the version at
 * element 1 and an optional parameter id at element 2. Its factory test is the complement of
 * PACEDomainParameterInfo's for the same prefixes.
 */
package de.obvara.tr3110.asn1;

import de.obvara.asn1.model.ASN1ValueHolder;
import de.obvara.tools.string.PrettyPrinter;

/**
 * {@link PACEInfo} information.
 * 
 */
public class PACEInfo extends SecurityInfo {

	static public class Factory extends SecurityInfo.Factory<PACEInfo> {

		@Override
		public boolean isFactoryFor(String oid) {
			if (oid.startsWith("0.4.0.127.0.7.2.2.4.1")
					|| oid.startsWith("0.4.0.127.0.7.2.2.4.2")
					|| oid.startsWith("0.4.0.127.0.7.2.2.4.3")
					|| oid.startsWith("0.4.0.127.0.7.2.2.4.4")) {
				int length = "0.4.0.127.0.7.2.2.4.1".length();
				// Example: "0.4.0.127.0.7.2.2.4.2.1" is 23 characters, more than 21, so this
				// factory claims it; the bare 21-character base is left to the domain-parameter
				// class.
				if (oid.length() > length) {
					return true;
				}
				return false;
			}
			return super.isFactoryFor(oid);
		}
	}

	static public final Factory FACTORY = new Factory();

	/**
	 * Create and initialize a new {@link PACEInfo}.
	 */
	public PACEInfo() {
		super();
	}

	/**
	 * @return The parameter identifier as defined by TR-03110.
	 */
	public Integer getParameterId() {
		ASN1ValueHolder object = getValueHolder().getChild(2);
		if (object == null) {
			return null;
		}
		return object.toDERInteger().getValue().intValue();
	}

	/**
	 * @return The version as defined by TR-03110.
	 */
	public int getVersion() {
		// Unlike getParameterId, this has no null check, so it relies on element 1 being present.
		return getValueHolder().getChild(1).toDERInteger().getValue()
				.intValue();
	}

	@Override
	public void toString(PrettyPrinter printer) {
		super.toString(printer);
		// Adds the version but not the parameter id to the parent's output.
		printer.appendMember("version", getVersion(), null);
	}

}
