package de.obvara.tr3110.asn1;

import de.obvara.tools.string.PrettyPrinter;

/**
 * {@link PrivilegedTerminalInfo} information.
 * 
 */
public class PrivilegedTerminalInfo extends SecurityInfo {

	/**
	 * SecurityInfo for OIDs under the 0.4.0.127.0.7.2.2.8 prefix.
	 */
	static public class Factory extends
			SecurityInfo.Factory<PrivilegedTerminalInfo> {

		@Override
		public boolean isFactoryFor(String oid) {
			if (oid.startsWith("0.4.0.127.0.7.2.2.8")) {
				return true;
			}
			return super.isFactoryFor(oid);
		}
	}

	static public final Factory FACTORY = new Factory();

	/**
	 * Create and initialize a new {@link PrivilegedTerminalInfo}.
	 */
	public PrivilegedTerminalInfo() {
		super();
	}

	/**
	 * A structure describing set of security {@link SecurityInfo} entries
	 * applicable for the {@link PrivilegedTerminalInfo}.
	 * 
	 * @return The {@link SecurityInfos}.
	 */
	public SecurityInfos getPrivilegedTerminalInfos() {
		// Index 1 holds a nested SecurityInfos set, which is decoded each time this is called.
		return SecurityInfos.FACTORY.create(getValueHolder().getChild(1));
	}

	@Override
	public void toString(PrettyPrinter printer) {
		super.toString(printer);
		printer.appendMember("privilegedTerminalInfos",
				getPrivilegedTerminalInfos(), null);
	}

}
