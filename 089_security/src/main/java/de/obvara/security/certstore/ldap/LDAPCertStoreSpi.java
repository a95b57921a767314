/*
 * Looks up X.509 certificates, cross-certificate pairs and revocation lists in an LDAP directory
 * through JNDI, for use as a Java CertStore, and filters what it finds locally with the caller's
 * selector. The constructor opens one DirContext and an X.509 CertificateFactory, and every lookup
 * uses those two. engineGetCertificates turns subject and issuer names into sets of candidate
 * directory contexts, which are cached per name in contextMap. For each context it builds an
 * LDAPRequest, which fetches all of its attribute names in one call. The fetched bytes are then
 * parsed by getCertificates, getCertPairs or getCRLs. engineGetCRLs asks for authority revocation
 * lists first and falls back to plain CRLs, and an empty authority result sets prefetchCRLs, which
 * widens all later requests on the instance.
 */
package de.obvara.security.certstore.ldap;

import de.obvara.security.ldap.X509Directory;
import de.obvara.security.tools.X500NameTools;
import de.obvara.tools.hex.HexTools;

import java.io.ByteArrayInputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.cert.CRL;
import java.security.cert.CRLException;
import java.security.cert.CRLSelector;
import java.security.cert.CertSelector;
import java.security.cert.CertStoreException;
import java.security.cert.CertStoreParameters;
import java.security.cert.CertStoreSpi;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRLSelector;
import java.security.cert.X509CertSelector;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.naming.Binding;
import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x509.CertificatePair;
import org.bouncycastle.x509.X509CertificatePair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LDAPCertStoreSpi extends CertStoreSpi {
	/**
	 * Collects attribute names for one directory name and fetches them all together on the first
	 * read. Every name must therefore be added before the first getValues call, because adding one
	 * afterwards throws IllegalStateException.
	 */
	private class LDAPRequest {
		private String name;

		/**
		 * Stays null until the first fetch, so it is both the result cache and the flag that the
		 * request was sent.
		 */
		private Map<String, byte[][]> valueMap;

		private final List<String> requestedAttributes = new ArrayList<String>();

		LDAPRequest(String context_name) {
			this.name = context_name;
		}

		void addRequestedAttribute(String attr_name) {
			if (valueMap != null)
				throw new IllegalStateException("Request already sent");
			requestedAttributes.add(attr_name);
		}

		void addRequestedAttributes(String[] attr_name) {
			if (valueMap != null)
				throw new IllegalStateException("Request already sent");
			for (int i = 0; i < attr_name.length; i++) {
				requestedAttributes.add(attr_name[i]);
			}
		}

		/**
		 * A missing attribute maps to the shared empty array. Otherwise the array is sized by
		 * attr.size() and filled in enumeration order, with each value cast to byte[].
		 */
		private byte[][] getAttributeValues(Attribute attr)
				throws NamingException {
			byte[][] ret;
			if (attr == null) {
				ret = EMPTY_BYTE_ARRAYS;
			} else {
				ret = new byte[attr.size()][];
				int i = 0;
				NamingEnumeration ne = attr.getAll();
				while (ne.hasMore()) {
					Object o = ne.next();
					Log
							.trace("LDAPCertStoreSpi.getAttrValues() enum.next is a string!: "
									+ o);
					byte[] value = (byte[]) o;
					ret[i++] = value;
				}
			}
			return ret;
		}

		/**
		 * Sends a single getAttributes call for all requested names. Every requested name ends up
		 * with an entry, which holds an empty array when the directory had no values. Naming
		 * errors other than NameNotFoundException propagate to the caller.
		 */
		private Map<String, byte[][]> getValueMap() throws NamingException {
			if (valueMap != null)
				return valueMap;

			valueMap = new HashMap<String, byte[][]>(8);
			Attributes resultAttributes;
			String[] attrNames = requestedAttributes
					.toArray(LDAPCertStoreSpi.EMPTY_STRINGS);
			try {
				// If the entry does not exist, the request falls back to empty attributes, so each
				// requested name maps to zero values instead of causing an error.
				resultAttributes = ctx.getAttributes(name, attrNames);
			} catch (NameNotFoundException nnfe) {
				resultAttributes = EMPTY_ATTRIBUTES;
			}
			for (Iterator<String> it = requestedAttributes.iterator(); it
					.hasNext();) {
				String attrName = it.next();
				Attribute attr = resultAttributes.get(attrName);
				byte[][] attrValues = getAttributeValues(attr);
				valueMap.put(attrName, attrValues);
			}

			return valueMap;
		}

		/**
		 * Returns null for a name that was never requested and an empty array for a name that was
		 * requested but had no values.
		 */
		byte[][] getValues(String attrName) throws NamingException {
			Map<String, byte[][]> vm = getValueMap();
			return vm.get(attrName);
		}

		/**
		 * The first name in array order that has at least one value wins, and later names are
		 * ignored even when they also have values. For example, with names {a, b}, where a is
		 * empty and b has 2 values, the 2 values of b are returned.
		 */
		byte[][] getValues(String[] attrNames) throws NamingException {
			for (int i = 0; i < attrNames.length; i++) {
				byte[][] values = getValues(attrNames[i]);
				if (values != null && values.length > 0) {
					return values;
				}
			}
			return LDAPCertStoreSpi.EMPTY_BYTE_ARRAYS;
		}
	}

	private static final Logger Log = LoggerFactory
			.getLogger(LDAPCertStoreSpi.class);

	private static final String[] EMPTY_STRINGS = new String[0];

	/**
	 * A single shared zero-length result, so callers must test the length, not identity or null.
	 */
	private static final byte[][] EMPTY_BYTE_ARRAYS = new byte[0][];

	/**
	 * Shared and only ever read through get, which returns null for every name.
	 */
	private static final Attributes EMPTY_ATTRIBUTES = new BasicAttributes();

	/**
	 * Parses both certificates and CRLs from the raw attribute bytes.
	 */
	private CertificateFactory cf;

	/**
	 * The single directory connection that every lookup goes through. Both engine methods are
	 * synchronized on this instance.
	 */
	private DirContext ctx;

	/**
	 * Base DN from the parameters, which getFullName strips from child names.
	 */
	private String baseName;

	/**
	 * Nothing ever sets it back to false, so from then on every request built by this instance
	 * also asks for CRL attributes.
	 */
	private boolean prefetchCRLs = false; // set once an ARL lookup
	// returned no results

	private int requests = 0;

	/**
	 * Keyed by the DN plus "|certificate". Entries are never removed, so a context set found once
	 * is reused for the lifetime of the instance.
	 */
	private Map<String, Set<String>> contextMap = new HashMap<String, Set<String>>();

	/**
	 * Parameters that are not LDAPCertStoreParameters are rejected. The directory context is
	 * opened before the factory is created, and a failure in either step surfaces as
	 * InvalidAlgorithmParameterException.
	 */
	public LDAPCertStoreSpi(CertStoreParameters params)
			throws InvalidAlgorithmParameterException {
		super(params);
		if ((params instanceof LDAPCertStoreParameters) == false) {
			throw new InvalidAlgorithmParameterException(
					"parameters must be LDAPCertStoreParameters");
		}
		LDAPCertStoreParameters ldapParams = (LDAPCertStoreParameters) params;
		createInitialDirContext(ldapParams);
		try {
			this.cf = CertificateFactory.getInstance("X.509");
		} catch (CertificateException e) {
			throw new InvalidAlgorithmParameterException(
					"unable to create CertificateFactory for X.509");
		}
	}

	/**
	 * Try to determine the set of directory contexts in which a lookup of
	 * certificate information would make sense.
	 * 
	 * @param distinguishedName
	 */
	protected Set<String> basicDetermineCertificateContextNames(
			String distinguishedName) {
		// Results of every tryContext call are merged into one set. Contexts that do not exist
		// contribute nothing, and duplicates collapse.
		Set<String> result = new HashSet<String>();
		// 1) use the root node as context
		result.addAll(tryContext("")); // ROOT
		// 2) use the given distinguishedName as context
		result.addAll(tryContext(distinguishedName));
		//
		// 3) try to detect common contexts concatenating different RDN in
		// sensible combinations
		// 3.1) try simple combinations first
		X500Name x500Name = new X500Name(distinguishedName);
		// Each of these components is null when absent. For example, "CN=x,OU=y,O=z,C=DE" also
		// tries "O=z,C=DE", "OU=y,O=z,C=DE", "CN=x,OU=y,O=z,C=DE" and "CN=x,O=z,C=DE".
		String c = X500NameTools.getComponentString(x500Name, BCStyle.C);
		String o = X500NameTools.getComponentString(x500Name, BCStyle.O);
		String ou = X500NameTools.getComponentString(x500Name, BCStyle.OU);
		String cn = X500NameTools.getComponentString(x500Name, BCStyle.CN);
		//
		if ((c != null) && (o != null)) {
			String oContext = "O=" + o + ",C=" + c;
			Set<String> oContextContainers = tryContext(oContext);
			result.addAll(oContextContainers);
			// 3.2) streamline simple combinations tree wise
			if (ou != null) {
				String ouContext = "OU=" + ou + "," + oContext;
				Set<String> ouContextContainers = tryContext(ouContext);
				result.addAll(ouContextContainers);
				if (cn != null) {
					String cnContext = "CN=" + cn + "," + ouContext;
					Set<String> cnContainers = tryContext(cnContext);
					result.addAll(cnContainers);
				}
			}
			//
			if (cn != null) {
				String cnContext = "CN=" + cn + "," + oContext;
				Set<String> cnContextContainers = tryContext(cnContext);
				result.addAll(cnContextContainers);
			}
		}
		return result;
	}

	private void createInitialDirContext(LDAPCertStoreParameters params)
			throws InvalidAlgorithmParameterException {
		Hashtable<String, String> env = new Hashtable<String, String>();
		// Uses the JDK LDAP context factory with the URL from the parameters and asks JNDI to
		// follow referrals.
		env.put("java.naming.factory.initial",
				"com.sun.jndi.ldap.LdapCtxFactory");
		env.put("java.naming.provider.url", params.getUrl());
		env.put("java.naming.referral", "follow");
		baseName = params.getBaseDN();
		try {
			this.ctx = new InitialDirContext(env);
			Hashtable<?, ?> envAfterCreation = ctx.getEnvironment();
			// If the created context's environment lacks the referral setting, it is set again on
			// the context itself.
			if (envAfterCreation.get("java.naming.referral") == null) {
				ctx.addToEnvironment("java.naming.referral", "follow");
			}
		} catch (NamingException e) {
			Log
					.trace("LDAPCertStoreSpi.engineInit about to throw InvalidAlgorithmParameterException");
			e.printStackTrace();
			// The original NamingException is kept as the cause.
			InvalidAlgorithmParameterException x = new InvalidAlgorithmParameterException(
					"unable to create InitialDirContext using supplied parameters");
			x.initCause(e);
			throw x;
		}
	}

	protected Set<String> determineCertificateContextNames(
			String distinguishedName) {
		// Derives the contexts on a cache miss and stores them, so later calls with the same DN
		// skip all directory probing.
		Set<String> result = contextMap.get(distinguishedName + "|certificate");
		if (result == null) {
			result = basicDetermineCertificateContextNames(distinguishedName);
			contextMap.put(distinguishedName + "|certificate", result);
		}
		return result;
	}

	public synchronized Collection<? extends Certificate> engineGetCertificates(
			CertSelector selector) throws CertStoreException {
		Log.trace("LDAPCertStoreSpi.engineGetCertificates() selector: "
				+ selector);
		// A null selector becomes a match-all selector. With no subject or issuer, such a selector
		// still ends in the "need subject or issuer" exception below.
		if (selector == null) {
			selector = new X509CertSelector();
		}
		if (!(selector instanceof X509CertSelector)) {
			throw new CertStoreException(
					"LDAPCertStore needs an X509CertSelector to find certs");
		}
		X509CertSelector xsel = (X509CertSelector) selector;
		// Follows X509CertSelector's convention: -1 means no restriction, -2 means end-entity only
		// and 0 or more means a CA. For example, -1 fetches both CA and user attributes, 2 fetches
		// only CA, cross-pair and ARL attributes, and -2 fetches only user certificates.
		int basicConstraints = xsel.getBasicConstraints();
		// Names are rendered in RFC 1779 form before being used to derive context names.
		String subject = xsel.getSubject() == null ? null : xsel.getSubject()
				.getName(X500Principal.RFC1779);
		String issuer = xsel.getIssuer() == null ? null : xsel.getIssuer()
				.getName(X500Principal.RFC1779);
		HashSet<Certificate> certs = new HashSet<Certificate>();
		Log
				.trace("LDAPCertStoreSpi.engineGetCertificates() basicConstraints: "
						+ basicConstraints);
		// One request per candidate context, with all attribute names added before the first read.
		if (subject != null) { // Match on subject
			Log
					.trace("LDAPCertStoreSpi.engineGetCertificates() subject is not null");
			Set<String> ldapContexts = determineCertificateContextNames(subject);
			for (Iterator<String> it = ldapContexts.iterator(); it.hasNext();) {
				String ldapContext = it.next();
				LDAPRequest lr = new LDAPRequest(ldapContext);
				if (basicConstraints > -2) {
					// Add all values for the desired attrs. Filtering on value
					// is done locally, not via LDAP search.
					lr
							.addRequestedAttributes(X509Directory.ATTR_CROSS_CERTIFICATE_PAIR_ALL);
					lr.addRequestedAttributes(X509Directory.ATTR_CA_CERTIFICATE_ALL);
					lr
							.addRequestedAttributes(X509Directory.ATTR_AUTHORITY_REVOCATION_LIST_ALL);
					if (prefetchCRLs) {
						lr
								.addRequestedAttribute("certificateRevocationList;binary");
					}
				}
				if (basicConstraints < 0) {
					lr.addRequestedAttributes(X509Directory.ATTR_USER_CERTIFICATE_ALL);
				}
				if (basicConstraints > -2) {
					// Only the forward halves of cross pairs are matched on this subject pass.
					certs.addAll(getMatchingCrossCerts(lr, xsel, null));
					Log
							.trace("LDAPCertStoreSpi.engineGetCertificates() after getMatchingCrossCerts(subject,xsel,null),certs.size(): "
									+ certs.size());
					certs
							.addAll(getCertificates(lr,
									X509Directory.ATTR_CA_CERTIFICATE_ALL,
									xsel));
					Log
							.trace("LDAPCertStoreSpi.engineGetCertificates() after getCertificates(subject,CA_CERT,xsel),certs.size(): "
									+ certs.size());
				}

				if (basicConstraints < 0) {
					certs.addAll(getCertificates(lr,
							X509Directory.ATTR_USER_CERTIFICATE_ALL, xsel));
					Log
							.trace("LDAPCertStoreSpi.engineGetCertificates() after getCertificates(subject,USER_CERT, xsel),certs.size(): "
									+ certs.size());
				}
			}
		} else {
			Log
					.trace("LDAPCertStoreSpi.engineGetCertificates() subject is null");

			// With -2 only end-entity certificates qualify, and the issuer pass below only looks
			// at CA material, so a subject is required.
			if (basicConstraints == -2) {
				// Not enough info to locate any certs: no subject.
				throw new CertStoreException("need subject to find EE certs");
			}

			if (issuer == null) {
				throw new CertStoreException(
						"need subject or issuer to find certs");
			}
		}

		// Second pass: add certs matching on issuer.
		Log.trace("LDAPCertStoreSpi.engineGetCertificates() "
				+ "about to getMatchingCrossCerts...");
		// Runs after the subject pass, too, when both names are set. Here the reverse halves of
		// cross pairs are matched, and the HashSet merges certificates found twice.
		if (issuer != null && basicConstraints > -2) {
			Set<String> ldapContexts = determineCertificateContextNames(issuer);
			for (Iterator<String> it = ldapContexts.iterator(); it.hasNext();) {
				String ldapContext = it.next();
				LDAPRequest lr = new LDAPRequest(ldapContext);
				lr.addRequestedAttributes(X509Directory.ATTR_CROSS_CERTIFICATE_PAIR_ALL);
				lr.addRequestedAttributes(X509Directory.ATTR_CA_CERTIFICATE_ALL);
				lr.addRequestedAttributes(X509Directory.ATTR_AUTHORITY_REVOCATION_LIST_ALL);
				if (prefetchCRLs) {
					lr.addRequestedAttributes(X509Directory.ATTR_CERTIFICATE_REVOCATION_LIST_ALL);
				}
				certs.addAll(getMatchingCrossCerts(lr, null, xsel));
				Log
						.trace("LDAPCertStoreSpi.engineGetCertificates() after getMatchingCrossCerts(issuer,null,xsel),certs.size(): "
								+ certs.size());
				certs
						.addAll(getCertificates(lr,
								X509Directory.ATTR_CA_CERTIFICATE_ALL, xsel));
				Log
						.trace("LDAPCertStoreSpi.engineGetCertificates() after getCertificates(issuer,CA_CERT,xsel),certs.size(): "
								+ certs.size());
			}
		}
		Log.trace("LDAPCertStoreSpi.engineGetCertificates() returning certs");

		// May be empty when no context held a matching certificate.
		return certs;
	}

	/**
	 * Look up authority revocation lists for each issuer and fall back to
	 * certificate revocation lists if none are found. Filtering is done
	 * locally using the selector.
	 */
	public synchronized Collection<? extends CRL> engineGetCRLs(
			CRLSelector selector) throws CertStoreException {
		Log.trace("LDAPCertStoreSpi.engineGetCRLs() selector: " + selector);
		if (selector == null) {
			selector = new X509CRLSelector();
		}
		if (!(selector instanceof X509CRLSelector)) {
			throw new CertStoreException("need X509CRLSelector to find CRLs");
		}
		X509CRLSelector xsel = (X509CRLSelector) selector;

		HashSet<CRL> arls = new HashSet<CRL>();

		Collection<?> issuerNames = null;
		X509Certificate checking = xsel.getCertificateChecking();
		// When a certificate being checked is set, only its issuer (RFC 2253 form) is searched and
		// the selector's issuer names are ignored.
		if (checking != null) {
			Set<Object> set = new HashSet<Object>();
			X500Principal iss = checking.getIssuerX500Principal();
			String issName = iss.getName(X500Principal.RFC2253);
			set.add(issName);
			issuerNames = set;
		} else {
			// Null when the selector has no issuer criterion, which leaves nothing to search.
			issuerNames = xsel.getIssuerNames();
			if (issuerNames == null) {
				throw new CertStoreException(
						"need issuerNames or certChecking to find CRLs");
			}
		}

		for (Iterator<?> t = issuerNames.iterator(); t.hasNext();) {
			Object issuerName = t.next();
			String encISName = null;
			// Issuer names come as DER bytes or as strings. Bytes that do not parse as a name are
			// skipped.
			if (issuerName instanceof byte[]) {
				try {
					X500Principal isn = new X500Principal((byte[]) issuerName);
					encISName = isn.getName(X500Principal.RFC2253);
				} catch (IllegalArgumentException iae) {
					continue;
				}
			} else {
				// String names are used unchanged as the directory name to read.
				encISName = (String) issuerName;
			}

			Collection<? extends CRL> allCrls = Collections.emptyList();

			// skip the ARL lookup when checking an end entity certificate
			if ((checking == null) || (checking.getBasicConstraints() != -1)) {
				LDAPRequest lr = new LDAPRequest(encISName);
				lr.addRequestedAttributes(X509Directory.ATTR_CROSS_CERTIFICATE_PAIR_ALL);
				lr.addRequestedAttributes(X509Directory.ATTR_CA_CERTIFICATE_ALL);
				lr.addRequestedAttributes(X509Directory.ATTR_AUTHORITY_REVOCATION_LIST_ALL);

				if (prefetchCRLs) {
					lr.addRequestedAttributes(X509Directory.ATTR_CERTIFICATE_REVOCATION_LIST_ALL);
				}

				try {
					allCrls = getCRLs(
							lr,
							X509Directory.ATTR_AUTHORITY_REVOCATION_LIST_ALL,
							xsel);
					// An empty ARL result switches this instance to requesting CRL attributes from
					// now on.
					if (allCrls.isEmpty()) {
						prefetchCRLs = true;
					}
				} catch (CertStoreException cse) {
					// A failed ARL lookup leaves allCrls empty, so the CRL fallback still runs for
					// this issuer.
					Log
							.trace("LDAPCertStoreSpi.engineGetCRLs non-fatal error retrieving ARLs:"
									+ cse);
					cse.printStackTrace();
				}
			}
			// if fetching ARLs failed or we don't want them,
			// try fetching CRLs
			if (allCrls.isEmpty()) {
				// Uses a new request with only the CRL attribute, and errors here are thrown to
				// the caller instead of being swallowed.
				LDAPRequest lr = new LDAPRequest(encISName);
				lr.addRequestedAttributes(X509Directory.ATTR_CERTIFICATE_REVOCATION_LIST_ALL);

				allCrls = getCRLs(lr,
						X509Directory.ATTR_CERTIFICATE_REVOCATION_LIST_ALL,
						xsel);
			}
			arls.addAll(allCrls);
		}

		return arls;
	}

	/**
	 * Look up and return Certificates.
	 * 
	 * @param lr
	 *            request to lookup in
	 * @param attrNames
	 *            set of acceptable attributes to look up.
	 * @throws CertStoreException
	 */
	private Collection<? extends Certificate> getCertificates(
			LDAPRequest lr, String[] attrNames, CertSelector sel)
			throws CertStoreException {
		byte[][] bbs;
		try {
			bbs = lr.getValues(attrNames);
		} catch (NamingException ne) {
			throw new CertStoreException(ne);
		}

		// n counts the values of the first listed attribute that has any.
		int n = bbs.length;
		if (n == 0) {
			return Collections.emptyList();
		}

		ArrayList<Certificate> certs = new ArrayList<Certificate>(n);
		for (int i = 0; i < n; i++) {
			// Convert byte array to Certificate
			ByteArrayInputStream bIn = new ByteArrayInputStream(bbs[i]);
			try {
				Certificate c = cf.generateCertificate(bIn);
				// Certificates the selector rejects are dropped, and a value that fails to parse
				// is logged as a hex dump and skipped without stopping the loop.
				if (sel.match(c)) {
					certs.add(c);
				}
			} catch (CertificateException e) {
				Log
						.trace("LDAPCertStoreSpi.getCertificates()"
								+ " encountered exception while parsing cert"
								+ ", skipping the bad data: ");
				Log.trace("[ "
						+ HexTools.bytesToHexDump(bbs[i], 0, bbs[i].length, 8,
								2, true, true) + " ]");

			}
		}
		return certs;
	}

	private Collection<X509CertificatePair> getCertPairs(LDAPRequest lr,
			String[] attrNames) throws CertStoreException {
		byte[][] bbs;
		try {
			bbs = lr.getValues(attrNames);
		} catch (NamingException ne) {
			throw new CertStoreException(ne);
		}

		int n = bbs.length;
		if (n == 0) {
			return Collections.emptyList();
		}

		ArrayList<X509CertificatePair> certs = new ArrayList<X509CertificatePair>(
				n);
		for (int i = 0; i < n; i++) {
			// Convert byte array to certificate pair
			try {
				// A pair whose inner certificates fail to parse is logged and skipped.
				X509CertificatePair c = new X509CertificatePair(
						CertificatePair.getInstance(bbs[i]));
				certs.add(c);
			} catch (CertificateException e) {
				Log
						.trace("LDAPCertStoreSpi.getCertPairs()"
								+ " encountered exception while parsing cert"
								+ ", skipping the bad data: ");
				Log.trace("[ "
						+ HexTools.bytesToHexDump(bbs[i], 0, bbs[i].length, 8,
								2, true, true) + " ]");
			}
		}
		return certs;
	}

	/**
	 * Look up and return CRLs.
	 * 
	 * @param lr
	 *            request to lookup in
	 * @param attrNames
	 *            set of acceptable attributes to look up.
	 */
	private Collection<? extends CRL> getCRLs(LDAPRequest lr,
			String[] attrNames, CRLSelector sel) throws CertStoreException {
		byte[][] bbs;
		try {
			bbs = lr.getValues(attrNames);
		} catch (NamingException ne) {
			throw new CertStoreException(ne);
		}

		int n = bbs.length;
		if (n == 0) {
			return Collections.emptyList();
		}

		ArrayList<CRL> crls = new ArrayList<CRL>(n);
		for (int i = 0; i < n; i++) {
			// Convert byte array to X509CRL
			ByteArrayInputStream bIn = new ByteArrayInputStream(bbs[i]);
			try {
				// Every failure, not only CRLException, is caught per value, so one bad entry
				// never stops the remaining ones.
				CRL crl = cf.generateCRL(bIn);
				if (sel.match(crl)) {
					crls.add(crl);
				}
			} catch (CRLException e) {
				e.printStackTrace();
				Log.trace("LDAPCertStoreSpi.getCRLs() "
						+ "encountered exception while parsing CRL, "
						+ "skipping the bad data: ");
			} catch (Throwable thr) {
				thr.printStackTrace();
				Log.trace("LDAPCertStoreSpi.getCRLs() "
						+ "encountered exception while parsing CRL, "
						+ "skipping the bad data: ");
			}
		}
		return crls;
	}

	/**
	 * Cuts the base DN and the comma before it from the full name, so the result is relative to
	 * the context. For example, "CN=x,O=y,dc=ex" with base "dc=ex" becomes "CN=x,O=y". If the base
	 * is found at position 0, the full name begins with it and the result is the empty name of the
	 * context.
	 */
	protected String getFullName(Binding binding) throws NamingException {
		String fullname = binding.getNameInNamespace();
		if (baseName != null) {
			// The last occurrence is used, so the base matches at the end of the name. A null
			// base, or a base that is not found, leaves the name unchanged.
			int pos = fullname.lastIndexOf(baseName);
			if (pos > -1) {
				fullname = fullname.substring(0, Math.max(pos - 1, 0));
			}
		}
		return fullname;
	}

	/**
	 * Look up the cross certificate pairs and return the forward certificates
	 * matching <code>forward</code> and the reverse certificates matching
	 * <code>reverse</code>.
	 * 
	 * @param lr
	 *            request to lookup in
	 * @param forward
	 *            selector for forward certificates, may be null
	 * @param reverse
	 *            selector for reverse certificates, may be null
	 * @throws CertStoreException
	 */
	private Collection<? extends Certificate> getMatchingCrossCerts(
			LDAPRequest lr, CertSelector forward, CertSelector reverse)
			throws CertStoreException {
		// Both sides of each pair are optional. A null selector skips that side, and duplicates
		// are left for the caller's set to merge.
		Collection<X509CertificatePair> xpairs = getCertPairs(lr,
				X509Directory.ATTR_CROSS_CERTIFICATE_PAIR_ALL);

		List<Certificate> certs = new ArrayList<Certificate>();
		for (Iterator<X509CertificatePair> i = xpairs.iterator(); i.hasNext();) {
			X509CertificatePair xpair = i.next();
			if (forward != null) {
				X509Certificate xfwd = xpair.getForward();
				if (xfwd != null) {
					if (forward.match(xfwd)) {
						certs.add(xfwd);
					}
				}
			}
			if (reverse != null) {
				X509Certificate xrev = xpair.getReverse();
				if (xrev != null) {
					if (reverse.match(xrev)) {
						certs.add(xrev);
					}
				}
			}
		}
		return certs;
	}

	/**
	 * Returns an empty set if the name cannot be looked up. Otherwise it returns the name itself
	 * plus each direct child's name relative to the base DN.
	 */
	protected Set<String> tryContext(String ctxName) {
		Set<String> result = new HashSet<String>();
		DirContext tryCtx = null;
		try {
			tryCtx = (DirContext) ctx.lookup(ctxName);
			result.add(ctxName); // only valid!!
		} catch (NamingException nx2) {
			return result;
		}
		try {
			// A listing failure keeps only ctxName, so an entry without children still counts.
			NamingEnumeration bindings = tryCtx.listBindings("");
			while (bindings.hasMore()) {
				Binding binding = (Binding) bindings.next();
				String fullname = getFullName(binding);
				result.add(fullname);
			}
		} catch (NamingException nx) {
			// this may well be a leaf, no sub containers => just ignore it
		}
		return result;
	}
}
