/*
 * Enumeration of validity models. Only chain and shell carry an OID, so only they can be found
 * through lookupItem; the other models have none. Labels come from the message bundle under
 * "EnumValidityModel.Label_" plus the id, and HYBRID_FALLBACK is made the default.
 */
package de.obvara.security.app.validation;

import de.obvara.tools.enumeration.EnumItem;
import de.obvara.tools.enumeration.EnumMeta;
import de.obvara.tools.message.IMessageBundle;

public class EnumValidityModel extends EnumItem {
	/**
	 * Msg must be initialised before the constants below, because each constructor reads it for
	 * its label. The field order ensures this.
	 */
	private static final IMessageBundle Msg = PACKAGE.Messages;

	public static final EnumMeta META = getMeta(EnumValidityModel.class);

	public static final EnumValidityModel CHAIN = new EnumValidityModel(
			"chain", "1.3.6.1.4.1.8301.3.5.1");

	public static final EnumValidityModel SHELL = new EnumValidityModel(
			"shell", "1.3.6.1.4.1.8301.3.5.2");

	public static final EnumValidityModel HYBRID = new EnumValidityModel(
			"hybrid");

	public static final EnumValidityModel SHELL_FALLBACK = new EnumValidityModel(
			"shellFallback");

	public static final EnumValidityModel HYBRID_FALLBACK = new EnumValidityModel(
			"hybridFallback");

	public static EnumValidityModel lookupItem(String oid) {
		for (Object elem : EnumValidityModel.META.getItems()) {
			EnumValidityModel nextItem = (EnumValidityModel) elem;
			// Calling equals on the argument skips items whose OID is null, while a null argument
			// throws NullPointerException. If nothing matches, the method returns null.
			if (oid.equals(nextItem.getOID())) {
				return nextItem;
			}
		}
		return null;
	}

	static {
		EnumValidityModel.HYBRID_FALLBACK.setDefault();
	}

	private String oid;

	public EnumValidityModel(final String id) {
		super(id, Msg.getMessage("EnumValidityModel.Label_" + id));
	}

	public EnumValidityModel(final String id, final String oid) {
		this(id);
		this.oid = oid;
	}

	public String getOID() {
		return oid;
	}

}
