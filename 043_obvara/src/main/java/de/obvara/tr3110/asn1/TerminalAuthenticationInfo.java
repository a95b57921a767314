/*
 * Specialises the security-info element for protocols that start with one fixed OID prefix,
 * reading an integer version from child 1 and adding it to the dump.
 */
package de.obvara.tr3110.asn1;

import de.obvara.tools.string.PrettyPrinter;

public class TerminalAuthenticationInfo extends SecurityInfo {

	public static class Factory extends SecurityInfo.Factory<TerminalAuthenticationInfo> {

		/**
		 * @see de.obvara.tr3110.asn1.SecurityInfo.Factory#isFactoryFor(java.lang.String)
		 */
		@Override
		public boolean isFactoryFor(String oid) {
			// This is a plain prefix test, so any OID that extends this prefix is claimed.
			// Otherwise the base rule decides, and it claims nothing.
			if (oid.startsWith("0.4.0.127.0.7.2.2.2")) {
				return true;
			}
			return super.isFactoryFor(oid);
		}

	}

	final public static Factory FACTORY = new Factory();

	public TerminalAuthenticationInfo() {
		super();
	}

	public int getVersion() {
		return getValueHolder().getChild(1).toDERInteger().getValue().intValue();
	}

	/**
	 * Format this object for a pretty-printed dump.
	 * 
	 * @param printer
	 *            The sink for the string representation.
	 */
	@Override
	public void toString(PrettyPrinter printer) {
		super.toString(printer);
		printer.appendMember("version", getVersion(), null);
	}
}
