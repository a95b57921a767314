/*
 * Models one security-info element by position: child 0 holds the protocol object identifier,
 * child 1 the required data and child 2 the optional data. findFactory maps a protocol string to
 * the factory of the subclass that claims it, so an element can be wrapped in its most specific
 * type, and toString prints the protocol with its resolved constant name.
 */
package de.obvara.tr3110.asn1;

import de.obvara.asn1.model.ASN1Any;
import de.obvara.asn1.model.ASN1Based;
import de.obvara.tools.string.PrettyPrinter;
import de.obvara.tr3110.common.CommonTools;

public class SecurityInfo extends ASN1Based {

	public static class Factory<T extends SecurityInfo> extends ASN1Based.Factory<T> {

		/**
		 * The base factory claims no OID, so a subclass that calls super falls back to false.
		 */
		public boolean isFactoryFor(String oid) {
			return false;
		}
	}

	final public static Factory FACTORY = new Factory();

	public static Factory findFactory(String protocol) {
		// Candidates are asked in this array order and the first one that claims the protocol
		// wins. With no match the base FACTORY is returned, never null.
		SecurityInfo.Factory[] factories = {
			CardInfoLocator.FACTORY, ChipAuthenticationDomainParameterInfo.FACTORY,
			ChipAuthenticationInfo.FACTORY, ChipAuthenticationPublicKeyInfo.FACTORY,
			EIDSecurityInfo.FACTORY, PACEDomainParameterInfo.FACTORY, PACEInfo.FACTORY,
			PrivilegedTerminalInfo.FACTORY, RestrictedIdentificationDomainParameterInfo.FACTORY,
			RestrictedIdentificationInfo.FACTORY, TerminalAuthenticationInfo.FACTORY};
		for (SecurityInfo.Factory factory : factories) {
			if (factory.isFactoryFor(protocol)) {
				return factory;
			}
		}
		return FACTORY;
	}

	public SecurityInfo() {
		super();
	}

	public ASN1Based getOptionalData() {
		return ASN1Any.FACTORY.create(getValueHolder().getChild(2));
	}

	public String getProtocol() {
		return getValueHolder().getChild(0).toDERObjectIdentifier().getId();
	}

	public ASN1Based getRequiredData() {
		return ASN1Any.FACTORY.create(getValueHolder().getChild(1));
	}

	/**
	 * Format this object for a pretty-printed dump.
	 * 
	 * @param printer
	 *            The sink for the string representation.
	 */
	public void toString(PrettyPrinter printer) {
		printer.appendMember("protocol", getProtocol(), CommonTools.resolveOid(getProtocol()));
	}
}
