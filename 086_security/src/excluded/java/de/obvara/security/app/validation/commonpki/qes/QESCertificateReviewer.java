package de.obvara.security.app.validation.commonpki.qes;

import de.obvara.security.app.validation.EnumKeyPurpose;
import de.obvara.security.app.validation.IReviewer;
import de.obvara.security.app.validation.IValidationParameters;
import de.obvara.security.app.validation.ValidationParameters;
import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.ITrustService;
import de.obvara.security.certificate.IX509AttributeCertificate;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509CertificatePath;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.TrustServiceTools;
import de.obvara.security.certificate.filter.standard.X509CertificateSelector;
import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.security.certificate.provider.standard.PreselectCertificateProvider;
import de.obvara.security.certificate.provider.standard.StandardCertificateProviderTools;
import de.obvara.security.standard.validation.CommonValidationMessages;
import de.obvara.security.standard.validation.QCInfo;
import de.obvara.security.standard.validation.QCType;
import de.obvara.security.standard.validation.VSCertificate;
import de.obvara.security.standard.validation.VSCertificatePath;
import de.obvara.security.standard.validation.VSQCState;
import de.obvara.security.standard.validation.ValidationMessage;
import de.obvara.security.standard.validation.ValidationState;
import de.obvara.security.validation.IQCInfo;
import de.obvara.security.validation.IVSCertificate;
import de.obvara.security.validation.IVSCertificatePath;
import de.obvara.security.validation.IValidationState;
import de.obvara.tools.collection.ReverseListIterator;
import de.obvara.tools.currency.Iso4217;
import de.obvara.tools.message.IMessageBundle;

import java.io.IOException;
import java.security.cert.X509Extension;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1GeneralizedTime;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.x509.qualified.Iso4217CurrencyCode;
import org.bouncycastle.asn1.x509.qualified.MonetaryValue;
import org.bouncycastle.asn1.x509.qualified.QCStatement;

/**
 * The common infrastructure for QC/ISIS-MTT based certificate validation.
 */
@SuppressWarnings("nls")
public abstract class QESCertificateReviewer
		implements IReviewer<IX509Certificate, IVSCertificate> {

	private final static IMessageBundle Msg = PACKAGE.Messages;

	private final static String QC_STATEMENTS = "1.3.6.1.5.5.7.1.3";

	private final static String KEY_USAGE = "2.5.29.15";

	private final static String BASIC_CONSTRAINTS = "2.5.29.19";

	private final static String EXTENDED_KEY_USAGE = "2.5.29.37";

	private final int severity;

	public QESCertificateReviewer() {
		this(0);
	}

	public QESCertificateReviewer(int severity) {
		super();
		this.severity = severity;
	}

	/**
	 * Fills gaps in the QC info from the trust service of the trusted issuer: flags are only ever
	 * set to true, never cleared, and QC types are copied only when the certificate itself
	 * declared none. Requires eeCheckQCStatements to have set a QCInfo first.
	 */
	protected void addTrustServiceInfo(VSQCState qs, IX509Certificate cert,
			IX509CertificatePath certPath, IValidationParameters vp) {
		QCInfo qcInfo = (QCInfo) qs.getQcInfo();
		// No issuer in the path, or an issuer not found among the trusted certificates, leaves the
		// QC info unchanged.
		IX509PublicKeyCertificate certCA = (IX509PublicKeyCertificate) certPath
				.getIssuerCertificate(cert);
		if (certCA != null) {
			ICertificateProvider trustedCerts = vp.getTrustedCerts();
			IX509PublicKeyCertificate trustedCert = (IX509PublicKeyCertificate) StandardCertificateProviderTools
					.lookupStoredCertificate(trustedCerts, certCA);
			if (trustedCert != null) {
				ITrustService trustService = TrustServiceTools
						.getTrustService(trustedCert);
				if (trustService != null) {
					if (trustService.isQcCompliant()) {
						qcInfo.setQcCompliant(true);
					}
					if (trustService.isStoredOnQSCD()) {
						qcInfo.setStoredOnSSCD(true);
					}
					if (qcInfo.getQcTypes().isEmpty()) {
						qcInfo.setQcTypes(new ArrayList<>(
								trustService.getQcTypes()));
					}
				}
			}
		}
	}

	protected void checkCompliance(X509Extension extensions,
			IExtensionProfileSet profile, ValidationState state) {
		// The profile result is forced to severity 1 before being merged, whatever severity this
		// reviewer was built with.
		IValidationState vstate = new ExtensionProfileValidator().validate(
				extensions,
				profile);
		((ValidationState) vstate).setSeverity(1);
		state.increaseState(vstate);
		state.addMessages(vstate.getMessages());
	}

	protected void checkExtendedKeyPurpose(IX509Certificate cert,
			Set<KeyPurposeId> purposes, VSQCState qcs) {
		ExtendedKeyUsage extendedKeyUsage = null;
		try {
			extendedKeyUsage = ExtendedKeyUsage
					.getInstance(CertificateTools.getExtensionValue(cert,
							EXTENDED_KEY_USAGE));
		} catch (IOException e) {
			qcs.invalidate(CommonValidationMessages.ERROR_IO_EXTENSION(
					e,
					EXTENDED_KEY_USAGE));
			return;
		}
		if (extendedKeyUsage == null) {
			qcs.invalidate(CommonValidationMessages
					.ERROR_MISSING_EXTENSION(EXTENDED_KEY_USAGE));
			return;
		}
		// Every requested purpose must be present; the first missing one adds a single message and
		// ends the check.
		for (KeyPurposeId purpose : purposes) {
			if (!extendedKeyUsage.hasKeyPurposeId(purpose)) {
				qcs.invalidate(Msg.getString("QESCertificateReviewer.InvalidKeyUsage")); //$NON-NLS-1$
				break;
			}
		}
	}

	/**
	 * Create a trust list based on the trusted application for the key
	 * purpose.
	 * 
	 * @param vp
	 *            ValidationParameter
	 * @return ICertificateProvider
	 */
	protected ICertificateProvider deriveTrustAppBasedProvider(
			IValidationParameters vp) {
		// Trust is narrowed to certificates marked for the trusted application that matches the
		// key purpose; every purpose other than trusted-list signing and timestamping falls back
		// to qualified digital signature.
		X509CertificateSelector certSelector = new X509CertificateSelector();
		certSelector.setTrusted(true);
		if (vp.getKeyPurpose() == EnumKeyPurpose.TRUSTEDLIST_SIGNING) {
			certSelector.setTrustedApplication("trustedlist");
		} else if (vp.getKeyPurpose() == EnumKeyPurpose.TIMESTAMPING) {
			certSelector.setTrustedApplication("qualifiedtimestamp");
		} else {
			certSelector.setTrustedApplication("qualifieddigitalsignature");
		}
		return new PreselectCertificateProvider(certSelector,
				vp.getTrustedCerts());
	}

	protected void eeBasicProcess(IVSCertificate cState, IValidationParameters vp,
			VSQCState qState, boolean trusted) {
		IX509Certificate cert = cState.getX509Certificate();
		if (cert instanceof IX509PublicKeyCertificate) {
			eeValidateKeyCertificate((IX509PublicKeyCertificate) cert, vp,
					qState);
		} else if (cert instanceof IX509AttributeCertificate) {
			eeValidateAttributeCertificate((IX509AttributeCertificate) cert,
					vp, qState);
		}
	}

	protected void eeCheckCompliance(IX509Certificate cert,
			IValidationParameters vp, VSQCState qState) {
		checkCompliance(cert, eeCreateExtensionProfileSet(cert, vp), qState);
	}

	protected void eeCheckQCStatements(IX509Certificate cert, VSQCState qs) {
		// On a read error the state is invalidated but processing goes on with a null value, so an
		// empty QCInfo is still attached.
		ASN1Sequence value = null;
		try {
			value = (ASN1Sequence) CertificateTools.getExtensionValue(cert, QC_STATEMENTS);
		} catch (IOException e) {
			qs.invalidate(CommonValidationMessages.ERROR_IO_EXTENSION(
					e,
					QC_STATEMENTS));
		}
		QCInfo qcInfo = new QCInfo();
		qs.setQcInfo(qcInfo);
		if (value != null) {
			Enumeration<?> vector = value.getObjects();
			while (vector.hasMoreElements()) {
				QCStatement statement = QCStatement.getInstance(vector
						.nextElement());
				if (QCStatement.id_etsi_qcs_QcCompliance.equals(statement
						.getStatementId())) {
					qcInfo.setQcCompliant(true);
					continue;
				}
				if (QCStatement.id_qcs_pkixQCSyntax_v1.equals(statement
						.getStatementId())) {
					continue;
				}
				if (QCStatement.id_qcs_pkixQCSyntax_v2.equals(statement
						.getStatementId())) {
					continue;
				}
				if (QCStatement.id_etsi_qcs_QcSSCD.equals(statement
						.getStatementId())) {
					qcInfo.setStoredOnSSCD(true);
					continue;
				}
				if (QCStatement.id_etsi_qcs_QcType.equals(statement
						.getStatementId())) {
					ASN1Sequence l = ASN1Sequence.getInstance(statement
							.getStatementInfo());
					// Each entry of the QcType sequence must be an OID; anything else makes
					// getInstance throw.
					List qcTypes = new ArrayList<>();
					for (Iterator<?> i = l.iterator(); i.hasNext();) {
						qcTypes.add(QCType
								.ofOid(ASN1ObjectIdentifier.getInstance(i
										.next())));
					}
					qcInfo.setQcTypes(qcTypes);
					continue;
				}
				if (QCStatement.id_etsi_qcs_RetentionPeriod.equals(statement
						.getStatementId())) {
					ASN1Integer value1 = (ASN1Integer) statement
							.getStatementInfo();
					// intValue keeps only the low 32 bits, so a very large retention period does
					// not survive intact.
					int retentionPeriod = value1.getPositiveValue().intValue();
					qcInfo.setRetentionPeriod(retentionPeriod);
					continue;
				}
				if (QCStatement.id_etsi_qcs_LimiteValue.equals(statement
						.getStatementId())) {
					MonetaryValue monetaryValue = MonetaryValue
							.getInstance(statement.getStatementInfo());
					Iso4217CurrencyCode currencyCode = monetaryValue
							.getCurrency();
					// The amount is scaled by a power of ten; for example, amount 25 with exponent
					// 3 gives 25000.0.
					double amountValue = monetaryValue.getAmount()
							.doubleValue()
							* Math.pow(10d, monetaryValue.getExponent()
									.doubleValue());
					// A numeric currency code is mapped to its alphabetic form so the limit
					// currency is always stored in the alphabetic form.
					if (currencyCode.isAlphabetic()) {
						qcInfo.setLimitCurrency(currencyCode.getAlphabetic());
					} else {
						qcInfo.setLimitCurrency(Iso4217
								.Numeric2Alphabetic(currencyCode.getNumeric()));
					}
					qcInfo.setLimitValue(amountValue);
				}
			}
		}
	}

	/**
	 * Create a closer thought profile for a given key purpose.
	 * 
	 * @param cert
	 *            ICertificate
	 * @param vp
	 *            ValidationParameters
	 * @return IExtensionProfileSet
	 */
	protected IExtensionProfileSet eeCreateExtensionProfileSet(
			IX509Certificate cert, IValidationParameters vp) {
		if (cert instanceof IX509PublicKeyCertificate) {
			return ExtensionProfileSet
					.createCommonPKICorePublicKeyCertificate(vp.getKeyPurpose());
		}
		return ExtensionProfileSet.createDefault();
	}

	/**
	 * Validate a certificate in terms of AttributeCert specifics. Default
	 * implementation does nothing. An absolute minimum check for correct form
	 * (ASN.1 parse) is allways done and <b>not</b> part of these routines.
	 * 
	 * @param cert
	 *            ICertificate
	 * @param vp
	 *            ValidationParameters
	 * @param qs
	 *            QcValidationState
	 */
	protected void eeValidateAttributeCertificate(
			IX509AttributeCertificate cert, IValidationParameters vp,
			VSQCState qs) {
		// no operation
	}

	/**
	 * Validate a certificate primarily in terms of signature/timestamp
	 * specifics.
	 * <p>
	 * Default implementation delegates to the sign or timestamp validation
	 * depending on the key purpose. An absolute minimum check for correct form
	 * (ASN.1 parse) is allways done and <b>not</b> part of these routines.
	 * 
	 * @param cert
	 *            IX509PublicKeyCertificate
	 * @param vp
	 *            ValidationParameters
	 * @param qs
	 *            QcValidationState
	 */
	protected void eeValidateKeyCertificate(IX509PublicKeyCertificate cert,
			IValidationParameters vp, VSQCState qs) {
		EnumKeyPurpose purpose = vp.getKeyPurpose();
		if (purpose == EnumKeyPurpose.DIGITAL_SIGNATURE) {
			eeValidateSign(cert, vp, qs);
		} else if (purpose == EnumKeyPurpose.TIMESTAMPING) {
			eeValidateTimestamp(cert, vp, qs);
		}
	}

	/**
	 * Validate a certificate in terms of sign specifics.
	 * <p>
	 * Default implementation does nothing. An absolute minimum check for
	 * correct form (ASN.1 parse) is allways done and <b>not</b> part of these
	 * routines.
	 * 
	 * @param cert
	 *            IX509PublicKeyCertificate
	 * @param vp
	 *            ValidationParameters
	 * @param qs
	 *            QcValidationState
	 */
	protected void eeValidateSign(IX509PublicKeyCertificate cert,
			IValidationParameters vp, VSQCState qs) {
		// no operation
	}

	/**
	 * Validate a certificate in terms of timestamp specifics.
	 * <p>
	 * Default implementation demands the timestamping extended key purpose. An
	 * absolute minimum check for correct form (ASN.1 parse) is allways done and
	 * <b>not</b> part of these routines.
	 * 
	 * @param cert
	 *            IX509PublicKeyCertificate
	 * @param vp
	 *            ValidationParameters
	 * @param qs
	 *            QcValidationState
	 */
	protected void eeValidateTimestamp(IX509PublicKeyCertificate cert,
			IValidationParameters vp, VSQCState qs) {
		Set<KeyPurposeId> purposes = new HashSet<KeyPurposeId>();
		purposes.add(KeyPurposeId.id_kp_timeStamping);
		checkExtendedKeyPurpose(cert, purposes, qs);
	}

	/**
	 * Returns null when the extension is absent or unreadable; on failure the state is also
	 * invalidated.
	 */
	protected Date getDateOfCertGen(IX509Certificate cert, VSQCState qs) {
		try {
			ASN1GeneralizedTime time = ASN1GeneralizedTime
					.getInstance(CertificateTools.getExtensionValue(
							cert,
							"1.3.36.8.3.1"));
			if (time == null) {
				return null;
			}
			return time.getDate();
		} catch (IOException e) {
			qs.invalidate(CommonValidationMessages
					.ERROR_IO_EXTENSION(e, "1.3.36.8.3.1"));
		} catch (ParseException e) {
			qs.invalidate(e.getLocalizedMessage());
		}
		return null;
	}

	public int getSeverity() {
		return severity;
	}

	protected abstract CommonPKIProfile getValidityPolicy();

	/**
	 * All issuer certificates (certificates with other source than
	 * <code>cert</code>) are processed.
	 * <p>
	 * Default implementation does nothing. An absolute minimum check for
	 * correct form (ASN.1 parse) is allways done and <b>not</b> part of these
	 * routines.
	 * 
	 * @param cState
	 *            The certificate to examine.
	 * @param vp
	 *            The validation parameters in use.
	 * @param qState
	 *            The target for the validation state.
	 * @param trusted
	 *            Flag indicating that this is a cert in a trust path.
	 */
	protected void issuerBasicProcess(IVSCertificate cState,
			IValidationParameters vp, VSQCState qState, boolean trusted) {
		// no operation
	}

	/**
	 * Validate a certificate primarily regarding the basic constraints.
	 * <p>
	 * Defining BasicConstraints is mandatory when "effective CA" properties are
	 * in place. If there are other CA purposes, BasicConstraints is optional.
	 * However, the extensions is critical if it exists.
	 * </p>
	 * 
	 * @param cState
	 *            IX509PublicKeyCertificate
	 * @param qState
	 *            The target for the validation state.
	 */
	protected void issuerCheckBasicConstraints(IX509Certificate cState,
			VSQCState qState) {
		ASN1Encodable extensionValue = null;
		try {
			extensionValue = CertificateTools.getExtensionValue(cState,
					BASIC_CONSTRAINTS);
		} catch (IOException e) {
			qState.invalidate(CommonValidationMessages.ERROR_IO_EXTENSION(
					e,
					BASIC_CONSTRAINTS));
			return;
		}
		if (extensionValue == null) {
			qState.addMessage(CommonValidationMessages
					.WARNING_MISSING_EXTENSION(BASIC_CONSTRAINTS));
		}
	}

	/**
	 * All issuer certificates (certificates with other source than
	 * <code>cert</code>) are examined regarding compliance with the chosen
	 * profiles.
	 * <p>
	 * Default implementation creates an appropriate extension profile set and
	 * verifies the certificate. An absolute minimum check for correct form
	 * (ASN.1 parse) is allways done and <b>not</b> part of these routines.
	 * 
	 * @param cert
	 *            IX509Certificate
	 * @param vp
	 *            ValidationParameters
	 * @param qState
	 *            QcValidationState
	 */
	protected void issuerCheckCompliance(IX509Certificate cert,
			IValidationParameters vp, VSQCState qState) {
		checkCompliance(
				cert,
				issuerCreateExtensionProfileSet(cert, vp),
				qState);
	}

	/**
	 * Validate a certificate primarily regarding the key usage.
	 * <p>
	 * A minimum set is demanded to have the key usage extension and it should
	 * be marked as critical.
	 * </p>
	 * 
	 * @param cState
	 *            IX509PublicKeyCertificate
	 * @param qState
	 *            QcValidationState
	 */
	protected void issuerCheckKeyUsage(IX509Certificate cState, VSQCState qState) {
		ASN1Primitive extensionValue = null;
		try {
			extensionValue = CertificateTools
					.getExtensionValue(cState, KEY_USAGE);
		} catch (IOException e) {
			qState.invalidate(CommonValidationMessages.ERROR_IO_EXTENSION(
					e,
					KEY_USAGE));
			return;
		}
		if (extensionValue == null) {
			qState.invalidate(CommonValidationMessages
					.ERROR_MISSING_EXTENSION(KEY_USAGE));
			return;
		}
		// A non-critical key usage is reported, but the bit check below still runs.
		if (!CertificateTools.isCriticalExtension(cState, KEY_USAGE)) {
			qState.invalidate(CommonValidationMessages
					.ERROR_EXTENSION_NOT_CRITICAL(KEY_USAGE));
		}
		// The bits must be exactly keyCertSign plus cRLSign; any extra usage bit fails, not just a
		// missing one.
		int bits = DERBitString.getInstance(extensionValue).intValue();
		int required = org.bouncycastle.asn1.x509.KeyUsage.keyCertSign
				| org.bouncycastle.asn1.x509.KeyUsage.cRLSign;
		if (bits != required) {
			qState.invalidate(Msg
					.getString("QESCertificateReviewer.InvalidIssuerKeyUsage")); //$NON-NLS-1$
		}
	}

	/**
	 * This method may be overriden for subclasses to create a closer thought
	 * profile for a given key purpose.
	 * 
	 * @param cert
	 *            ICertificate
	 * @param vp
	 *            ValidationParameters
	 * @return IExtensionProfileSet
	 */
	protected IExtensionProfileSet issuerCreateExtensionProfileSet(
			IX509Certificate cert, IValidationParameters vp) {
		return ExtensionProfileSet
				.createCommonPKICorePublicKeyCertificate(vp.getKeyPurpose());
	}

	/**
	 * Validation of the certificate path of certificate <code>cert</code>.
	 * <p>
	 * The path must be chained to a trusted source. However, trusted sources
	 * are identified by their trusted application.
	 * </p>
	 * 
	 * @param cert
	 *            IX509PublicKeyCertificate
	 * @param certPath
	 *            IX509CertificatePath
	 * @param vp
	 *            ValidationParameters
	 * @param cvState
	 *            IVSCertificate
	 * @param qState
	 *            VSQCState
	 */
	protected void pathBasicValidate(IX509Certificate cert,
			IX509CertificatePath certPath, IValidationParameters vp,
			VSCertificate cvState, VSQCState qState) {
		// The first certificate in path order found among the trusted certificates becomes the
		// anchor.
		IX509Certificate trustAnchor = null;
		ICertificateProvider trustedCerts = vp.getTrustedCerts();
		for (Iterator<IX509Certificate> i = certPath.getPath().iterator(); i
				.hasNext()
				&& trustAnchor == null;) {
			IX509Certificate certInPath = i.next();
			IX509Certificate trustedCertInTAList = StandardCertificateProviderTools
					.lookupStoredCertificate(trustedCerts, certInPath);
			if (trustedCertInTAList != null) {
				trustAnchor = trustedCertInTAList;
			}
		}
		IQCInfo qcInfo = qState.getQcInfo();
		// A missing anchor is always an error; the "valid path" note is added only for
		// non-qualified certificates.
		boolean qualifiedCA = qcInfo != null && qcInfo.isQcCompliant();
		if (trustAnchor == null) {
			qState.invalidate(ValidationMessage
					.createError(Msg.getString("QESCertificateReviewer.InvalidPath"))); //$NON-NLS-1$
		} else {
			if (!qualifiedCA) {
				qState.addMessage(ValidationMessage.createInfo(Msg
						.getString("QESCertificateReviewer.ValidPath"))); //$NON-NLS-1$
			}
			// Reference comparison: the path state is replaced by a copy with the new anchor
			// instead of being changed in place.
			if (trustAnchor != cvState.getCertificatePathState()
					.getTrustAnchor()) {
				VSCertificatePath cpts = new VSCertificatePath(
						cvState.getCertificatePathState());
				cpts.setTrustAnchor(trustAnchor);
				cvState.setCertificatePathState(cpts);
			}
		}
	}

	protected void processEndEntityCertificate(IVSCertificate cState,
			IValidationParameters vp, VSQCState qState, boolean trusted) {
		IX509Certificate cert = cState.getX509Certificate();
		// QC statements must be read first, because later steps and addTrustServiceInfo depend on
		// the QCInfo set here.
		eeCheckQCStatements(cert, qState);
		eeBasicProcess(cState, vp, qState, trusted);
		if (trusted) {
			eeCheckCompliance(cert, vp, qState);
		}
	}

	protected void processIssuerCertificate(IVSCertificate cState,
			IValidationParameters vp, VSQCState qState, boolean trusted) {
		IX509Certificate cert = cState.getX509Certificate();
		if (trusted) {
			issuerCheckKeyUsage(cert, qState);
			issuerCheckBasicConstraints(cert, qState);
		}
		issuerBasicProcess(cState, vp, qState, trusted);
		if (trusted) {
			issuerCheckCompliance(cert, vp, qState);
		}
	}

	protected void processRootCertificate(IX509Certificate cert,
			IValidationParameters vp, VSQCState qState, boolean trusted) {
		rootBasicProcess(cert, vp, qState, trusted);
	}

	/*
	 * Public interface
	 */

	public IVSCertificate review(IX509Certificate certificate,
			final IVSCertificate inValidationState, IValidationParameters vp) {
		if (certificate == null) {
			return inValidationState;
		}
		if (vp.getKeyPurpose() == EnumKeyPurpose.OCSP_SIGNING
				|| vp.getKeyPurpose() == EnumKeyPurpose.CRL_SIGNING) {
			/*
			 * this filter doesn't apply if the purpose of the parameters is
			 * OCSP- or CRL-signing.
			 */
			return inValidationState;
		}
		// The caller's parameters are copied so that swapping the trusted certificate provider
		// does not leak back to the caller.
		ValidationParameters nvp = ValidationParameters.copy(vp);
		/*
		 * We will use another trustedcerts provider.
		 */
		nvp.setTrustedCerts(deriveTrustAppBasedProvider(vp));
		IVSCertificatePath vsCertPath = inValidationState
				.getCertificatePathState();
		if (vsCertPath == null) {
			return inValidationState;
		}
		IX509CertificatePath certPath = vsCertPath.getCertPath();
		if (certPath == null || certPath.size() == 0) {
			// chaining is a prerequisite for qc validation
			return inValidationState;
		}
		// The result is a new state wrapping the input; the early returns hand back the input
		// state itself.
		VSCertificate cvState = new VSCertificate(inValidationState);
		validate(certificate, vsCertPath, nvp, cvState);
		return cvState;
	}

	/**
	 * Root certificate in a trust path is processed. Note that a trusted
	 * certificate need not be a root certificate.
	 * <p>
	 * Default implementation does nothing. An absolute minimum check for
	 * correct form (ASN.1 parse) is allways done and <b>not</b> part of these
	 * routines.
	 * 
	 * @param cert
	 *            The root certificate to examine.
	 * @param vp
	 *            The validation parameters in use.
	 * @param qState
	 *            The target for the validation state.
	 * @param trusted
	 *            Flag indicating that this is a cert in a trust path.
	 */
	protected void rootBasicProcess(IX509Certificate cert,
			IValidationParameters vp, VSQCState qState, boolean trusted) {
		// no operation
	}

	protected void validate(IX509Certificate certificate,
			IVSCertificatePath vsCertPath, IValidationParameters vp,
			VSCertificate cvState) {
		// Walks from the root towards the leaf; trusted stays true until the first certificate
		// found in the trust list, so that certificate and everything after it are processed with
		// trusted set to false.
		boolean trusted = true;
		VSQCState qState = new VSQCState(0);
		qState.setSeverity(getSeverity());
		qState.setValidityPolicyID(getValidityPolicy());
		for (Iterator<IVSCertificate> i = new ReverseListIterator<IVSCertificate>(
				vsCertPath.getCertificateStates()); i.hasNext();) {
			IVSCertificate cState = i.next();
			IX509Certificate cert = cState.getX509Certificate();
			if (trusted) {
				if (vp.getTrustedCerts().containsCertificate(cert)) {
					/*
					 * Detect end of trusted list.
					 */
					trusted = false;
				}
			}
			if (cert.equals(certificate)) {
				processEndEntityCertificate(cState, vp, qState, trusted);
			} else {
				processIssuerCertificate(cState, vp, qState, trusted);
			}
			if (!i.hasNext()) {
				// The last element, usually the leaf, gets the root step as well, after its own
				// end-entity or issuer processing.
				processRootCertificate(cert, vp, qState, trusted);
			}
		}
		/*
		 * X509 path validation do not include checks for ESIGN/eIDAS
		 * applications. So the validation must be done additional.
		 */
		addTrustServiceInfo(qState, certificate, vsCertPath.getCertPath(), vp);
		pathBasicValidate(
				certificate,
				vsCertPath.getCertPath(),
				vp,
				cvState,
				qState);
		cvState.setQcState(qState);
	}
}
