/*
 * Provides static card helpers. EF.CardAccess is read lazily through the get, init and lookup
 * methods, and its raw bytes and the parsed SecurityInfos are cached as attributes on the card
 * object. The class also follows certificate issuer links into a chain, picks a certificate by
 * terminal role, and maps an OID back to the name of the constant that holds it.
 */
package de.obvara.tr3110.common;

import de.obvara.asn1.model.ASN1BasedTools;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.app.filesystem.IFileSystemApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tr3110.asn1.CardVerifiableCertificate;
import de.obvara.tr3110.asn1.CertificateHolderAuthorizationTemplate;
import de.obvara.tr3110.asn1.CertificateReference;
import de.obvara.tr3110.asn1.SecurityInfos;
import de.obvara.tr3110.eac.CaOid;
import de.obvara.tr3110.pace.PaceOid;
import de.obvara.tr3110.ri.RiOid;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class CommonTools {

	/**
	 * These are the keys under which the parsed SecurityInfos and the raw EF.CardAccess bytes are
	 * stored on the card object; the init and lookup methods share them.
	 */
	private final static Attribute ATTR_SECURITY_INFOS = new Attribute("SecurityInfos");

	private final static Attribute ATTR_EF_CARD_ACCESS = new Attribute("EFCardAccess");

	/**
	 * Follows issuer links from authorityRef: takes the first certificate issued by that
	 * reference, then recurses on its holder reference. Returns an empty list when none matches; a
	 * self-signed certificate, whose holder equals its own authority reference, is skipped.
	 */
	public static List<CardVerifiableCertificate> buildCertificateChain(
			List<CardVerifiableCertificate> cvCertificates, CertificateReference authorityRef) {
		// Example: A is issued by X for Y and B is issued by Y for Z. A call with X adds A,
		// recurses with Y to add B, then finds nothing for Z, giving [A, B].
		List<CardVerifiableCertificate> result = new ArrayList<CardVerifiableCertificate>();
		for (CardVerifiableCertificate cvcert : cvCertificates) {
			if (cvcert.getCertificateBody().getCertificationAuthorityReference()
					.equals(authorityRef)
					&& !cvcert.getCertificateBody().getCertificateHolderReference()
							.equals(authorityRef)) {
				result.add(cvcert);
				result.addAll(buildCertificateChain(cvCertificates, cvcert.getCertificateBody()
						.getCertificateHolderReference()));
				// Only the first matching certificate for each issuer is followed; later ones from
				// the same authority are ignored.
				break;
			}
		}
		return result;
	}

	protected static String findFieldNameWithValue(Class clazz, String value) {
		Field[] fields = clazz.getFields();
		for (int i = 0; i < fields.length; i++) {
			Field field = fields[i];
			try {
				// Non-String fields throw ClassCastException and instance fields fail on the null
				// receiver. Both errors are swallowed so the scan moves on, and a null value
				// likewise ends in null.
				String temp = (String) field.get(null);
				if (value.equals(temp)) {
					return field.getName();
				}
			} catch (Exception e) {
			}
		}
		return null;
	}

	/**
	 * @param cvCertificates
	 * @return the first certificate specifying a TerminalRoleRole BASIC
	 */
	public static CardVerifiableCertificate getCertificateTerminalRoleBasic(
			List<CardVerifiableCertificate> cvCertificates) {
		for (CardVerifiableCertificate cvcert : cvCertificates) {
			CertificateHolderAuthorizationTemplate chat = cvcert.getCertificateBody().getChat();
			// Certificates without a CHAT are skipped, and null is returned when none has the
			// BASIC role.
			if (chat != null) {
				if (chat.getTerminalRoleRole() == TerminalRoleRole.BASIC) {
					return cvcert;
				}
			}
		}
		return null;
	}

	/**
	 * Not implemented; always returns null.
	 */
	public static byte[] getCompressedPublicKey(byte[] publicKey) {
		return null;
	}

	public static byte[] getEFCardAccess(ICardProduct product, ICardConnection connection)
			throws CardApplicationException {
		// A null attribute counts as absent, so the file is read once and the cached bytes are
		// returned afterwards.
		if (lookupEFCardAccess(connection) == null) {
			initEFCardAccess(product, connection);
		}
		return lookupEFCardAccess(connection);
	}

	public static SecurityInfos getSecurityInfos(ICardProduct product, ICardConnection connection)
			throws CardApplicationException {
		if (lookupSecurityInfos(connection) == null) {
			initSecurityInfos(product, connection);
		}
		return lookupSecurityInfos(connection);
	}

	public static void initEFCardAccess(ICardProduct product, ICardConnection connection)
			throws CardApplicationException {
		IFileSystemApplication fs = product.createCardApplication(connection,
				IFileSystemApplication.class);
		CardFileSelector selector = product.getCardInfo().lookupFileSelector("EF.CardAccess");
		// The selector is found by the name EF.CardAccess in the card info.
		byte[] efCardAccess = fs.readBinaryCached(selector);
		connection.getCard().setAttribute(ATTR_EF_CARD_ACCESS, efCardAccess);
	}

	public static void initSecurityInfos(ICardProduct product, ICardConnection connection)
			throws CardApplicationException {
		// This goes through getEFCardAccess, so the file is read first if nothing is cached yet. A
		// parse IOException is rethrown as CardApplicationException.
		byte[] efCardAccess = getEFCardAccess(product, connection);
		SecurityInfos securityInfos;
		try {
			securityInfos = ASN1BasedTools.create(SecurityInfos.FACTORY,
					efCardAccess);
		} catch (IOException e) {
			throw CardApplicationException.create(e);
		}
		connection.getCard().setAttribute(ATTR_SECURITY_INFOS, securityInfos);
	}

	protected static byte[] lookupEFCardAccess(ICardConnection connection) {
		return (byte[]) connection.getCard().getAttribute(ATTR_EF_CARD_ACCESS);
	}

	protected static SecurityInfos lookupSecurityInfos(ICardConnection connection) {
		return (SecurityInfos) connection.getCard().getAttribute(ATTR_SECURITY_INFOS);
	}

	public static String resolveOid(String protocol) {
		// Classes are searched in this order and the first field whose value equals the protocol
		// wins. For example, 0.4.0.127.0.7.2.2.8 resolves to PT from CommonOid, and an unmatched
		// OID gives <unknown>.
		Class[] classes = {CommonOid.class, CaOid.class, RiOid.class, PaceOid.class};
		for (int i = 0; i < classes.length; i++) {
			Class clazz = classes[i];
			String temp = findFieldNameWithValue(clazz, protocol);
			if (temp != null) {
				return temp;
			}
		}
		return "<unknown>";
	}

	private CommonTools() {
	}
}
