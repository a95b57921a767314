package de.obvara.security.smartcard.pkcs15;

import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardApplicationFactory;
import de.obvara.security.smartcard.model.app.CardApplicationException;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Transformer for D-TRUST cards of generation 4.
 * <p>
 * These cards list some certificate objects more than once in their certificate directory (once
 * per application path). Only the first object per identifier is kept, so every certificate is
 * offered once. Other cards are left untouched.
 */
public class DTrustV4Transformer implements IPkcs15StructureTransformer {

	private static final String D_TRUST = "d-trust"; //$NON-NLS-1$

	/**
	 * true if the token info identifies a D-TRUST card of generation 4.
	 */
	protected boolean accept(CardInfo tokenInfo) {
		if (tokenInfo == null) {
			return false;
		}
		// A null part appears as "null", which matches none of the markers. Locale.ROOT keeps the
		// lowercasing independent of the default locale.
		String text = (tokenInfo.getLabel() + " " + tokenInfo.getManufacturerID() + " " + tokenInfo.getIssuer()) //$NON-NLS-1$ //$NON-NLS-2$
				.toLowerCase(Locale.ROOT);
		if (!text.contains(D_TRUST)) {
			return false;
		}
		// Example: the label "D-TRUST Card 4.1" matches both "4." and " 4".
		return text.contains("4.") || text.contains(" 4") || text.contains("v4"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	protected <T extends Pkcs15Object> ObjectDirectory<T> removeDuplicates(ObjectDirectory<T> directory) {
		// The first object per identifier wins, in card order. Objects without an identifier are
		// always kept. Identifiers are compared by byte value.
		List<T> unique = new ArrayList<T>(directory.size());
		for (T object : directory.getObjects()) {
			Identifier id = object.getIdentifier();
			boolean duplicate = false;
			if (id != null) {
				for (T other : unique) {
					if (id.equals(other.getIdentifier())) {
						duplicate = true;
						break;
					}
				}
			}
			if (!duplicate) {
				unique.add(object);
			}
		}
		// The same instance is returned when nothing was removed. Otherwise a new directory with
		// the same path is returned.
		if (unique.size() == directory.size()) {
			return directory;
		}
		return new ObjectDirectory<T>(directory.getPath(), unique);
	}

	@Override
	public void transform(Pkcs15Structure structure, ICardApplicationFactory factory, ICardConnection connection)
			throws CardApplicationException {
		if (!accept(structure.getP15TokenInfo())) {
			return;
		}
		// A card without a certificate directory is left unchanged.
		if (structure.getP15CertificateObjectDirectory() != null) {
			structure.setP15CertificateObjectDirectory(removeDuplicates(structure.getP15CertificateObjectDirectory()));
		}
	}
}
