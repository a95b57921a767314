/*
 * Serves X.509 certificates and private keys held in a DBKeyStore. lookupCertificates calls
 * selectCertificates. When the filter is an IX509CertificateSelector, that method builds a JPQL
 * query on "Certificate c": the extendCertificateQuery* methods append to a shared from builder, a
 * shared where builder and a parameter map. Any other filter loads every certificate. Rows are
 * converted lazily into IX509Certificate objects linked back to this provider, and the same filter
 * is also applied through CertificateFilterIterator. Private keys are found through the KeyRef
 * that references a certificate and are decrypted with the store's protection scheme and the
 * caller's password.
 */
package de.obvara.security.virtualkeystore.db;

import de.obvara.asn1.model.ASN1Tools;
import de.obvara.model.common.security.Certificate;
import de.obvara.model.common.security.KeyRef;
import de.obvara.security.certificate.IServiceType;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.common.CommonCertificateProvider;
import de.obvara.security.certificate.common.CommonX509Certificate;
import de.obvara.security.certificate.filter.CertificateFilterIterator;
import de.obvara.security.certificate.filter.IServiceTypeSelector;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.security.certificate.filter.IX509CertificateSelector;
import de.obvara.security.privatekey.IPasswordProtectionSupport;
import de.obvara.security.privatekey.IPrivateKeyProvider;
import de.obvara.tools.authenticate.IPasswordProvider;
import de.obvara.tools.collection.ConversionIterator;
import de.obvara.tools.collection.NullFilterIterator;
import de.obvara.tools.converter.ConversionException;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.hex.HexTools;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.monitor.IMonitor;
import de.obvara.tools.monitor.MonitorTools;
import de.obvara.tools.presentation.IPresentationSupport;

import jakarta.persistence.EntityManager;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bouncycastle.asn1.ASN1OctetString;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.event.Level;

/**
 * A {@link CommonCertificateProvider} based on a {@link DBKeyStore}.
 */
public class DBKeyStoreCertificateProvider extends CommonCertificateProvider
		implements IPresentationSupport, IPrivateKeyProvider,
		IPasswordProtectionSupport {

	private static final Logger Log = LoggerFactory
			.getLogger(DBKeyStoreCertificateProvider.class);

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Attached only while a certificate query runs in selectCertificates.
	 */
	private final IMonitor monitor = MonitorTools
			.getMonitor(DBKeyStoreCertificateProvider.class.getName());

	/**
	 * Supplies the entity manager and the private key protection used for every query and
	 * decryption.
	 */
	private final DBKeyStore dbKeyStore;

	public DBKeyStoreCertificateProvider(DBKeyStore dbKeyStore) {
		super();
		this.dbKeyStore = dbKeyStore;
	}

	/**
	 * Modify the query to select appropriate certificates
	 * <p>
	 * This method extends the <code>from</code> and <code>where</code> parts of
	 * the query one would use for accessing the db.
	 *
	 * @param from
	 *            The from clause (will be part of the base query upon
	 *            completion)
	 * @param where
	 *            The where clause (will be part of the base query upon
	 *            completion)
	 * @param parameters
	 *            The parameters which will later be resolved
	 * @param selector
	 *            The selector which defines parametrization and extensions for
	 *            the query
	 */
	protected void extendCertificateQuery(StringBuilder from, StringBuilder where,
			Map<String, Object> parameters, IX509CertificateSelector selector) {
		// The trusted extender runs first and may add ", ServiceInformation si" to from. Each
		// later extender prefixes " AND " only when where already has text, so the conditions join
		// correctly in any combination.
		extendCertificateQueryTrusted(from, where, parameters, selector);
		extendCertificateQueryPrivateKey(from, where, parameters, selector);
		extendCertificateQuerySubject(from, where, parameters, selector);
		extendCertificateQuerySubjectKeyIdentifier(from, where, parameters,
				selector);
		extendCertificateQuerySerial(from, where, parameters, selector);
	}

	protected void extendCertificateQueryPrivateKey(StringBuilder from,
			StringBuilder where, Map<String, Object> parameters,
			IX509CertificateSelector selector) {
		// hasPrivateKey is a tri-state Boolean where null means no constraint. Testing null first
		// keeps the unboxing on the next check from throwing.
		if (selector.hasPrivateKey() == null) {
			return;
		}
		if (selector.hasPrivateKey()) {
			// KeyRef k is added to from only once, even if another extender has already joined it.
			if (from.indexOf("KeyRef") < 0) {
				from.append(", KeyRef k");
			}
			if (where.length() > 0) {
				where.append(" AND ");
			}
			where.append("k.certificate = c");
		} else {
			// Certificates without a key are those that no KeyRef row references, checked with a
			// correlated subquery.
			if (where.length() > 0) {
				where.append(" AND ");
			}
			where.append("NOT EXISTS (SELECT k FROM KeyRef k WHERE k.certificate = c)");
		}
	}

	protected void extendCertificateQuerySerial(StringBuilder from,
			StringBuilder where, Map<String, Object> parameters,
			IX509CertificateSelector selector) {
		if (selector.getSerialNumber() == null) {
			return;
		}
		if (where.length() > 0) {
			where.append(" AND ");
		}
		where.append("c.serial = :serial");
		// The column is compared with the serial number's toString() form, not with a numeric
		// value.
		parameters.put("serial", selector.getSerialNumber().toString());
	}

	protected void extendCertificateQuerySubject(StringBuilder from,
			StringBuilder where, Map<String, Object> parameters,
			IX509CertificateSelector selector) {
		if (selector.getSubject() == null) {
			return;
		}
		// Non-strict subject matching adds nothing here, so the query returns certificates with
		// any subject; lookupCertificates still passes the results through
		// CertificateFilterIterator with the same filter.
		if (selector.isSubjectMatchStrict()) {
			if (where.length() > 0) {
				where.append(" AND ");
			}
			where.append("c.subject = :subject");
			parameters.put("subject", selector.getSubject().toString());
		}
	}

	protected void extendCertificateQuerySubjectKeyIdentifier(
			StringBuilder from, StringBuilder where,
			Map<String, Object> parameters, IX509CertificateSelector selector) {
		if (selector.getSubjectKeyIdentifier() == null) {
			return;
		}
		try {

			// The identifier is read as an ASN.1 OCTET STRING, and only its contents are
			// hex-encoded for comparison. If parsing throws IOException, the exception is logged
			// and no condition is added, so the query matches more rows.
			ASN1OctetString octetString = ASN1OctetString.getInstance(ASN1Tools.create(selector.getSubjectKeyIdentifier()));
			String vKeyId = HexTools.bytesToHexString(octetString.getOctets());
			if (where.length() > 0) {
				where.append(" AND ");
			}
			where.append("c.subjectKeyIdentifier = :keyId");
			parameters.put("keyId", vKeyId);
		} catch (IOException e) {
			Log.warn(e.getMessage(), e);
		}
	}

	protected void extendCertificateQueryTrusted(StringBuilder from, StringBuilder where,
			Map<String, Object> parameters, IX509CertificateSelector selector) {
		// A null service type selector leaves trust unconstrained. Trusted-only joins
		// ServiceInformation and ORs the requested types inside parentheses; otherwise only
		// certificates with no ServiceInformation match.
		IServiceTypeSelector serviceTypeSelector = selector.getServiceTypeSelector();
		if (serviceTypeSelector != null) {
			// " AND" has no trailing space because every term appended after it starts with one.
			if (where.length() > 0) {
				where.append(" AND");
			}
			if (serviceTypeSelector.isTrustedOnly()) {
				from.append(", ServiceInformation si");
				where.append(" si.certificate = c");
				Set<IServiceType> serviceTypes = serviceTypeSelector.getServiceTypes();
				where.append(" AND (");
				boolean firstTerm = true;
				for (IServiceType serviceType : serviceTypes) {
					if (!firstTerm) {
						where.append(" OR");
					}
					firstTerm = false;
					// Known URIs map to fixed ETSI type literals. Qualified signature expands to
					// two alternatives, which stay grouped inside the surrounding parentheses.
					switch (serviceType.getUri()) {
					case "http://uri.obvara.de/TrstSvc/Svctype/qualifiedsignature":
						where.append(" si.type = 'http://uri.etsi.org/TrstSvc/Svctype/CA/QC'");
						where.append(" OR");
						where.append(" si.type = 'http://uri.etsi.org/TrstSvc/Svctype/NationalRootCA-QC'");
						break;
					case "http://uri.obvara.de/TrstSvc/Svctype/trusted":
						where.append(" EXISTS (SELECT si FROM ServiceInformation si WHERE si.certificate = c)");
						break;
					case "http://uri.obvara.de/TrstSvc/Svctype/trustedlist":
						where.append(" si.type = 'http://uri.etsi.org/TrstSvc/Svctype/TLIssuer'");
						break;
					case "http://uri.obvara.de/TrstSvc/Svctype/qualifiedtimestamp":
						where.append(" si.type = 'http://uri.etsi.org/TrstSvc/Svctype/TSA/QTST'");
						break;
					default:
						// bind the uri as a parameter, one unique name per term
						String parameterName = "serviceType" + parameters.size();
						where.append(" si.type = :" + parameterName);
						parameters.put(parameterName, serviceType.getUri());
						break;
					}
				}
				where.append(")");
			} else {
				where.append(" NOT EXISTS (SELECT si FROM ServiceInformation si WHERE si.certificate = c)");
			}
		}
	}

	public DBKeyStore getDbKeyStore() {
		return dbKeyStore;
	}

	protected EntityManager getEntityManager() {
		// Fetched from the store on each call, not cached in this provider.
		return getDbKeyStore().getEntityManager();
	}

	@Override
	public String getLabel() {
		return Msg.getString("DataBaseCertificateProvider.Label");
	}

	@Override
	public PrivateKey getPrivateKey(IX509PublicKeyCertificate certificate,
			IPasswordProvider passwordProvider)
			throws UnrecoverableKeyException, IOException {
		// If the certificate cannot be converted or has no KeyRef, keyRef is null here.
		KeyRef keyRef = lookupKeyRef(certificate);
		Secret password = passwordProvider.getPassword();
		try {
			return DBKeyStoreTools.getPrivateKey(getEntityManager(), keyRef, password, getDbKeyStore().getPrivateKeyProtection());
		} catch (UnrecoverableKeyException e) {
			// UnrecoverableKeyException passes through unchanged. Any other
			// GeneralSecurityException is rewrapped with the original as its cause, so callers see
			// only the declared exception types.
			throw e;
		} catch (GeneralSecurityException e) {
			UnrecoverableKeyException ex = new UnrecoverableKeyException(
					e.getMessage());
			ex.initCause(e);
			throw ex;
		}
	}

	@Override
	public String getProviderName() {
		// The JCA provider name of Bouncy Castle.
		return "BC";
	}

	@Override
	public boolean hasPrivateKey(IX509PublicKeyCertificate certificate) {
		KeyRef keyRef = lookupKeyRef(certificate);
		// True exactly when some KeyRef row references the certificate's database entity.
		return keyRef != null;
	}

	@Override
	public boolean isPrivateKeyPasswordProtected(
			IX509PublicKeyCertificate certificate) {
		// Reported as true for every certificate, whether or not a key exists for it.
		return true;
	}

	@Override
	public Iterator<IX509Certificate> lookupCertificates(IX509CertificateFilter filter) {
		// The database query runs immediately, while conversion to IX509Certificate happens only
		// as the iterator is consumed.
		Iterator<IX509Certificate> certificates = selectCertificates(
				getEntityManager(), filter);
		// The wrapped iterator yields null for each row that fails to convert.
		NullFilterIterator iterator = new NullFilterIterator(certificates);
		return (filter == null) ? iterator
				: new CertificateFilterIterator(iterator, filter);
	}

	protected KeyRef lookupKeyRef(IX509PublicKeyCertificate certificate) {
		try {
			// Maps the certificate to its entity and looks up the single KeyRef whose certificate
			// attribute equals it. A ConversionException is logged and yields null, so
			// hasPrivateKey then reports false.
			Certificate dbCertificate = DBKeyStoreTools.getDBCertificate(certificate);
			Map<String, Object> parameters = new HashMap<String, Object>();
			parameters.put("certificate", dbCertificate);
			return KeyRef.querySingle(getEntityManager(),
					KeyRef.class, parameters);
		} catch (ConversionException e) {
			Log.warn(e.getMessage(), e);
			return null;
		}
	}

	protected Iterator<IX509Certificate> selectCertificates(EntityManager em,
			IX509CertificateFilter filter) {
		List<Certificate> certificates = null;
		try {
			// detach runs in finally, so the monitor is released even when the query throws.
			monitor.attach();
			if (filter instanceof IX509CertificateSelector) {
				IX509CertificateSelector selector = (IX509CertificateSelector) filter;
				// Example: a selector with only a strict subject "CN=A" produces "SELECT c FROM
				// Certificate c WHERE c.subject = :subject" with subject=CN=A.
				StringBuilder query = new StringBuilder("SELECT c FROM ");
				StringBuilder from = new StringBuilder("Certificate c");
				StringBuilder where = new StringBuilder("");
				Map<String, Object> parameters = new HashMap<String, Object>();
				extendCertificateQuery(from, where, parameters, selector);
				query.append(from);
				if (where.length() > 0) {
					query.append(" WHERE ").append(where);
				}
				Log.trace("Querying certificates: " + query.toString() +
						" with parameters " + String.valueOf(parameters));
				certificates = Certificate.query(em, Certificate.class, query.toString(), parameters);
			} else {
				// The level check skips the call entirely unless trace logging is on.
				if (Log.isEnabledForLevel(Level.TRACE)) {
					Log.trace("Querying all certificates");
				}
				certificates = Certificate.all(em, Certificate.class);
			}
		} finally {
			monitor.detach();
		}
		// Each entity is converted when the iterator reaches it, outside the monitored section.
		return new ConversionIterator<Certificate, IX509Certificate>(
				certificates.iterator()) {
			@Override
			protected IX509Certificate createTargetObject(Certificate sourceObject) {
				try {
					IX509Certificate certificate = DBKeyStoreTools.getX509Certificate(sourceObject);
					// Only CommonX509Certificate instances get this provider set as their
					// certificate provider; other implementations are returned unchanged.
					if (certificate instanceof CommonX509Certificate) {
						((CommonX509Certificate) certificate)
								.setCertificateProvider(DBKeyStoreCertificateProvider.this);
					}
					return certificate;
				} catch (ConversionException e) {
					Log.warn(e.getMessage(), e);
					return null;
				}
			}
		};
	}

}
