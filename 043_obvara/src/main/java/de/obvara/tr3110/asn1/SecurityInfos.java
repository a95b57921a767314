/*
 * Wraps the sequence of security-info elements parsed from EF.CardAccess. The typed getters keep
 * the children whose protocol OID fully matches a regular expression and wrap each one with the
 * given factory. The dump instead picks a factory for each element through
 * SecurityInfo.findFactory.
 */
package de.obvara.tr3110.asn1;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1ValueHolder;
import de.obvara.tools.string.PrettyPrinter;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

public class SecurityInfos extends ASN1Based {

	public static class Factory extends ASN1Based.Factory<SecurityInfos> {
	}

	public final static Factory FACTORY = new Factory();

	public SecurityInfos() {
		super();
	}

	public List<ChipAuthenticationDomainParameterInfo> getChipAuthenticationDomainParameterInfos() {
		// The quoted prefix keeps its dots literal, and \\.. then requires exactly one dot and one
		// character. So 0.4.0.127.0.7.2.2.3.2 matches, while a longer OID does not.
		return getSecurityInfos(ChipAuthenticationDomainParameterInfo.FACTORY,
				Pattern.quote("0.4.0.127.0.7.2.2.3") + "\\..");
	}

	public List<ChipAuthenticationInfo> getChipAuthenticationInfos() {
		// This pattern needs two more single-character arcs, so 0.4.0.127.0.7.2.2.3.2.1 matches
		// but the one-arc form selected for domain parameters does not.
		return getSecurityInfos(ChipAuthenticationInfo.FACTORY,
				Pattern.quote("0.4.0.127.0.7.2.2.3") + "\\..\\..");
	}

	/**
	 * Create a list with the PACE informations in the EF.CardAccess.
	 * 
	 * @return A list with the PACE informations in the EF.CardAccess.
	 */
	public List<PACEInfo> getPACEInfos() {
		String selectPaceInfo = Pattern.quote("0.4.0.127.0.7.2.2.4") + "\\..\\..";

		return getSecurityInfos(PACEInfo.FACTORY, selectPaceInfo);
	}

	public <T extends SecurityInfo> List<T> getSecurityInfos(SecurityInfo.Factory<T> factory,
			String regex) {
		Pattern pattern = Pattern.compile(regex);
		List<T> result = new ArrayList<T>();
		for (int i = 0; i < size(); i++) {
			// Null children are skipped. Every other child must hold an object identifier at index
			// 0, and matches() requires the whole OID to fit the pattern.
			ASN1ValueHolder object = getValueHolder().getChild(i);
			if (object == null) {
				continue;
			}
			ASN1ObjectIdentifier protocol = object.getChild(0).toDERObjectIdentifier();
			if (pattern.matcher(protocol.getId()).matches()) {
				result.add(factory.create(object));
			}
		}
		return result;
	}

	/**
	 * Format this object for a pretty-printed dump.
	 * 
	 * @param printer
	 *            The sink for the string representation.
	 */
	public void toString(PrettyPrinter printer) {
		ASN1ValueHolder vh = getValueHolder();
		for (int i = 0; i < size(); i++) {
			ASN1ValueHolder object = vh.getChild(i);
			if (object == null) {
				continue;
			}
			String protocol = object.getChild(0).toDERObjectIdentifier().getId();
			// Protocols that no subclass claims fall back to the base factory, so every non-null
			// element is still printed under its index.
			SecurityInfo.Factory factory = SecurityInfo.findFactory(protocol);
			ASN1Based info = factory.create(object);
			printer.appendMember("" + i, info, null);
		}
	}
}
