package de.obvara.security.method.cms.decryption;

import de.obvara.asn1.cms.EnvelopedData;
import de.obvara.asn1.cms.IssuerAndSerialNumber;
import de.obvara.asn1.cms.KeyAgreeRecipientIdentifier;
import de.obvara.asn1.cms.KeyAgreeRecipientInfo;
import de.obvara.asn1.cms.KeyTransRecipientInfo;
import de.obvara.asn1.cms.RecipientEncryptedKey;
import de.obvara.asn1.cms.RecipientEncryptedKeys;
import de.obvara.asn1.cms.RecipientIdentifier;
import de.obvara.asn1.cms.RecipientInfo;
import de.obvara.asn1.cms.RecipientInfos;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.security.certificate.filter.IX509CertificateSelector;
import de.obvara.security.certificate.filter.standard.X509CertificateFilterLiteral;
import de.obvara.security.certificate.filter.standard.X509CertificateFilterOr;
import de.obvara.security.certificate.filter.standard.X509CertificateFilterTools;
import de.obvara.security.certificate.filter.standard.X509CertificateSelector;
import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.tools.collection.NestedIterator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static helpers mapping CMS recipient structures to certificate filters for locating a decryption
 * certificate.
 */
public final class PKCS7DecryptionTools {

	private static final Logger Log = LoggerFactory.getLogger(PKCS7DecryptionTools.class);

	/**
	 * Create an {@link IX509CertificateSelector} matching the provided PKCS#7
	 * {@link EnvelopedData} structure.
	 * 
	 * @param envelope
	 *            The CMS structure
	 * 
	 * @return The {@link IX509CertificateSelector} matching the provided
	 *         PKCS#7 {@link EnvelopedData} structure.
	 * @throws IOException
	 */
	public static IX509CertificateFilter createCertificateSelector(
			EnvelopedData envelope) throws IOException {
		// REJECT is the neutral start for the OR chain, so an envelope with no recipients matches
		// no certificate.
		IX509CertificateFilter o = X509CertificateFilterLiteral.REJECT;
		RecipientInfos recipientInfos = envelope.getRecipientInfos();

		// Each recipient adds one OR level; any recipient's match accepts the certificate.
		for (int i = 0; i < recipientInfos.size(); i++) {
			RecipientInfo recipientInfo = recipientInfos.get(i);
			IX509CertificateFilter newFilter = createCertificateSelector(recipientInfo);
			o = new X509CertificateFilterOr(o, newFilter);
		}
		return o;
	}

	/**
	 * Create a {@link IX509CertificateSelector} matching the provided PKCS#7
	 * {@link RecipientInfo} structure.
	 * 
	 * @param recipientInfo
	 *            The {@link RecipientInfo} structure
	 * 
	 * @return a {@link IX509CertificateSelector} matching the provided PKCS#7
	 *         {@link RecipientInfo} structure.
	 * @throws IOException
	 */
	public static IX509CertificateFilter createCertificateSelector(
			RecipientInfo recipientInfo) throws IOException {
		// A recipient type yielding no selectors gives an empty array to the OR; what that matches
		// depends on X509CertificateFilterTools.or.
		List<IX509CertificateSelector> seletors = createCertificateSelectors(recipientInfo);
		return X509CertificateFilterTools.or(seletors
				.toArray(new IX509CertificateFilter[seletors.size()]));
	}

	/**
	 * Create a list of {@link IX509CertificateSelector} matching the provided
	 * PKCS#7 {@link RecipientInfo} structure.
	 * 
	 * @param recipientInfo
	 *            The {@link RecipientInfo} structure
	 * @return a list of {@link IX509CertificateSelector} matching the provided
	 *         PKCS#7 {@link RecipientInfo} structure.
	 * @throws IOException
	 */
	public static List<IX509CertificateSelector> createCertificateSelectors(
			RecipientInfo recipientInfo) throws IOException {
		// Returns an empty list for unsupported recipient types, which are logged rather than
		// rejected.
		List<IX509CertificateSelector> selectors = new ArrayList<>();
		if (recipientInfo.isKeyTransRecipientInfo()) {
			// Key transport identifies exactly one recipient, so one selector; only certificates
			// with a private key usable for decryption qualify.
			X509CertificateSelector selector = new X509CertificateSelector();
			selector.setSecurityApplication("decryption");
			selector.setHasPrivateKey(true);
			KeyTransRecipientInfo keyTransRecipientInfo = recipientInfo.getKeyTransRecipientInfo();
			RecipientIdentifier recipientIdentifier = keyTransRecipientInfo.getRecipientIdentifier();
			// The recipient is named either by issuer plus serial number or by subject key
			// identifier; the issuer is compared in DER form.
			if (recipientIdentifier.isIssuerAndSerialNumber()) {
				IssuerAndSerialNumber issuerAndSerialNumber = recipientIdentifier.getIssuerAndSerialNumber();
				selector.setSerialNumber(issuerAndSerialNumber.getSerialNumber().getValue());
				selector.setIssuer(issuerAndSerialNumber.getIssuer().getDEREncoded());
			} else {
				selector.setSubjectKeyIdentifier(recipientIdentifier
						.getSubjectKeyIdentifier().getDEREncoded());
			}
			selectors.add(selector);
		} else if (recipientInfo.isKeyAgreeRecipientInfo()) {
			KeyAgreeRecipientInfo keyAgreeRecipientInfo = recipientInfo
					.getKeyAgreeRecipientInfo();
			RecipientEncryptedKeys recipientEncryptedKeys = keyAgreeRecipientInfo.getRecipientEncryptedKeys();
			// Key agreement may list several recipients, each getting its own selector.
			for (int i = 0; i < recipientEncryptedKeys.size(); i++) {
				RecipientEncryptedKey recipientEncryptedKey = recipientEncryptedKeys.get(i);
				KeyAgreeRecipientIdentifier recipientIdentifier = recipientEncryptedKey.getRid();
				X509CertificateSelector selector = new X509CertificateSelector();
				selector.setSecurityApplication("decryption");
				selector.setHasPrivateKey(true);
				if (recipientIdentifier.isIssuerAndSerialNumber()) {
					IssuerAndSerialNumber issuerAndSerialNumber = recipientIdentifier.getIssuerAndSerialNumber();
					selector.setSerialNumber(issuerAndSerialNumber.getSerialNumber().getValue());
					selector.setIssuer(issuerAndSerialNumber.getIssuer().getDEREncoded());
				} else {
					// Here the subject key identifier is taken as raw bytes, not DER encoded as in
					// the key transport branch.
					selector.setSubjectKeyIdentifier(recipientIdentifier.getRecipientKeyIdentifier().getSubjectKeyIdentifier().getBytes());
				}
				selectors.add(selector);
			}
		} else if (recipientInfo.isKEKRecipientInfo()) {
			// Recipients without a certificate-based identity produce no selector.
			Log.warn("KEKRecipientInfo not supported");
		} else if (recipientInfo.isPasswordRecipientInfo()) {
			Log.warn("PasswordRecipientInfo not supported");
		} else if (recipientInfo.isOtherRecipientInfo()) {
			Log.warn("OtherRecipientInfo not supported");
		} else {
			Log.warn("unknown RecipientInfo type");
		}
		return selectors;
	}

	/**
	 * Collect all certificates in the provider that are a possible match for
	 * the recipients of the cms structure.
	 * 
	 * @return The iterator of matching certificates
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static Iterator<IX509Certificate> lookupCertificates(
			EnvelopedData data, ICertificateProvider provider) {
		// Keeps one lookup iterator per recipient; they are chained, so a certificate matching
		// several recipients may appear more than once.
		Collection<Iterator<IX509Certificate>> result = new ArrayList<Iterator<IX509Certificate>>();
		RecipientInfos infos = data.getRecipientInfos();
		for (int j = 0; j < infos.size(); j++) {
			RecipientInfo recipientInfo = infos.get(j);
			try {
				IX509CertificateFilter selector = createCertificateSelector(recipientInfo);
				Iterator<IX509Certificate> c = provider.lookupCertificates(selector);
				result.add(c);
			} catch (IOException e) {
				// recipients that cannot be parsed are skipped
			}
		}
		// Results follow recipient order.
		return new NestedIterator(result.iterator());
	}

	private PKCS7DecryptionTools() {
		super();
	}

}
