package de.obvara.security.crl.common;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.security.certificate.filter.standard.X509CertificateSelector;
import de.obvara.security.crl.ICRLProvider;
import de.obvara.security.crl.IX509CRL;
import de.obvara.security.crl.IX509CRLSelector;

import java.io.IOException;
import java.security.cert.CRLException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Stream;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.x509.IssuingDistributionPoint;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CrlTools {

	static private final Logger Log = LoggerFactory.getLogger(CrlTools.class.getName());

	public static Consumer<IX509CRL> attachProvider(ICRLProvider provider) {
		return crl -> {
			if (crl instanceof CommonX509CRL) {
				((CommonX509CRL) crl).setCRLProvider(provider);
			}
		};
	}

	/**
	 * Creates a default CRL issuer selector for lookups.
	 */
	public static IX509CertificateFilter createIssuerSelector(IX509CRL crl) {
		X509CertificateSelector selector = null;
		try {
			// When possible the selector also matches the authority key identifier; otherwise it
			// matches by subject alone.
			selector = (X509CertificateSelector) CertificateTools.createAuthorityKeySelector(crl);
		} catch (IOException e) {
			Log.warn(e.getMessage(), e);
		}

		if (selector == null) {
			selector = new X509CertificateSelector();
		}

		selector.setAcceptAttributeCertificates(false);
		selector.setSubject(crl.getIssuerX500Principal());
		selector.setSubjectMatchStrict(true);

		// key usage bit 6: cRLSign
		boolean[] keyUsage = new boolean[9];
		keyUsage[6] = true;
		selector.setKeyUsage(keyUsage);
		return selector;
	}

	public static Set<X500Principal> getCertificateIssuers(IX509CRL crl) throws CRLException {
		if (crl == null) {
			return Collections.emptySet();
		}
		return crl.getCertificateIssuers();
	}

	public static IssuingDistributionPoint getIssuingDistributionPoint(IX509CRL crl) throws IOException {
		ASN1Primitive asn1issuingDistributionPoint = CertificateTools.getExtensionValue(crl,
				"2.5.29.28");
		return IssuingDistributionPoint.getInstance(asn1issuingDistributionPoint);
	}

	/**
	 * Check if the requested CRL is an indirect one.
	 * 
	 * @param crl
	 *            The CRL to check.
	 * @return {@code true} if the crl is an indirect CRL.
	 * @throws IOException
	 *             If parsing of the internal CRL representation failed for some
	 *             reason.
	 * @throws CRLException
	 *             If the CRL could not be processed.
	 */
	public static boolean isIndirectCRL(IX509CRL crl) throws CRLException, IOException {
		IssuingDistributionPoint idp = getIssuingDistributionPoint(crl);
		if (idp == null) {
			return false;
		}
		return idp.isIndirectCRL();
	}

	/**
	 * Check if any of the direct or indirect issuers of the CRL is contained in
	 * the target issuers.
	 */
	protected static boolean matchCRL(IX509CRLSelector selector, Set<X500Principal> targetIssuers, IX509CRL crl)
			throws CRLException {
		boolean indirect = false;
		try {
			// If the extension cannot be parsed, the CRL is treated as direct.
			indirect = isIndirectCRL(crl);
		} catch (IOException e) {
			Log.warn(e.getMessage(), e);
		}
		Set<X500Principal> issuers = null;
		if (indirect) {
			// An indirect CRL matches through any certificate issuer named in its entries as well
			// as through its own issuer.
			issuers = crl.getCertificateIssuers();
		} else {
			issuers = new HashSet<X500Principal>();
			issuers.add(crl.getIssuerX500Principal());
		}
		return matchCRL(selector, issuers, crl, targetIssuers);
	}

	protected static boolean matchCRL(IX509CRLSelector selector, Set<X500Principal> issuers, IX509CRL crl,
			Set<X500Principal> targetIssuers) {
		if (issuers == null) {
			return false;
		}

		/*
		 * try to match direct or indirect issuers
		 */
		boolean acceptIssuer = false;

		for (X500Principal issuer : issuers) {
			if (targetIssuers.contains(issuer)) {
				acceptIssuer = true;
				break;
			}
		}

		if (!acceptIssuer) {
			return false;
		}

		return true;
	}

	/**
	 * Select all CRLs that are relevant for the given selector. Filter duplicates
	 */
	public static Stream<IX509CRL> selectCRLs(IX509CRLSelector selector, Stream<IX509CRL> crls) {
		// Target issuers are the selector's issuers plus the issuer of the certificate being
		// checked; with neither set, no CRL matches.
		Set<X500Principal> targetIssuers = new HashSet<X500Principal>();
		if (selector.getIssuers() != null) {
			targetIssuers.addAll(selector.getIssuers());
		}
		if (selector.getCertificateChecking() != null) {
			targetIssuers.add(selector.getCertificateChecking().getIssuerX500Principal());
		}

		// distinct relies on equals and hashCode, which for CommonX509CRL compare the encoded
		// bytes.
		return crls.distinct().filter(crl -> {
			try {
				return matchCRL(selector, targetIssuers, crl);
			} catch (CRLException e) {
				Log.warn(e.getMessage(), e);
				return false;
			}
		});
	}

}
