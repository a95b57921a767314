/*
 * Reviews a certificate chain for qualified-certificate rules and attaches the outcome to a copy
 * of the incoming state as a VSQualificationCertificate. review restricts the trusted certificates
 * to those matching a trust service type chosen by key purpose, then validate walks every
 * certificate state of the path. It sends the end entity, the issuers and the last certificate to
 * the process* hooks, which subclasses can override. After the walk, facts from the issuer's trust
 * service are merged in, and the path is checked to end in a trusted entry. Only the qualification
 * state is changed and invalidated; the certificate's other validation results are left as they
 * are.
 */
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
import de.obvara.security.certificate.ServiceTypes;
import de.obvara.security.certificate.TrustServiceTools;
import de.obvara.security.certificate.filter.SimpleServiceTypeSelector;
import de.obvara.security.certificate.filter.standard.X509CertificateSelector;
import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.security.certificate.provider.standard.PreselectCertificateProvider;
import de.obvara.security.certificate.provider.standard.StandardCertificateProviderTools;
import de.obvara.security.standard.validation.CommonValidationMessages;
import de.obvara.security.standard.validation.CommonValidationState;
import de.obvara.security.standard.validation.QCInfo;
import de.obvara.security.standard.validation.VSCertificate;
import de.obvara.security.standard.validation.VSCertificatePath;
import de.obvara.security.standard.validation.VSQualificationCertificate;
import de.obvara.security.standard.validation.ValidationMessage;
import de.obvara.security.validation.IQCInfo;
import de.obvara.security.validation.IVSCertificate;
import de.obvara.security.validation.IVSCertificatePath;
import de.obvara.security.validation.IValidationState;
import de.obvara.security.validation.QCType;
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

import org.bouncycastle.asn1.ASN1BitString;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1GeneralizedTime;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.jce.X509KeyUsage;
import org.bouncycastle.asn1.x509.qualified.Iso4217CurrencyCode;
import org.bouncycastle.asn1.x509.qualified.MonetaryValue;
import org.bouncycastle.asn1.x509.qualified.QCStatement;

/**
 * Reviewer to validate qualified certificates.
 * <p>
 * As additional results, the reviewer provides information based on the trust
 * service referenced by the certificate.
 */
public abstract class QESCertificateReviewer implements
		IReviewer<IX509Certificate, IVSCertificate> {
	/**
	 * Shared bundle that supplies the localized texts for the QESCertificateReviewer.* keys used
	 * in the invalidation and warning messages below.
	 */
	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * OID strings passed to CertificateTools.getExtensionValue and to the CommonValidationMessages
	 * factories, so messages name the extension that failed.
	 */
	private static final String QC_STATEMENTS = "1.3.6.1.5.5.7.1.3";

	private static final String KEY_USAGE = "2.5.29.15";

	private static final String BASIC_CONSTRAINTS = "2.5.29.19";

	private static final String EXTENDED_KEY_USAGE = "2.5.29.37";

	/**
	 * This is the severity level given to the generated qualification state.
	 */
	private final int severity;

	/**
	 * Defaults to error severity, so a failed qualification state counts as an error unless a
	 * subclass passes another level.
	 */
	public QESCertificateReviewer() {
		this(IValidationState.SEVERITY_ERROR);
	}

	/**
	 * Instantiate a reviewer with a default severity for the results generated.
	 * <p>
	 * A default severity can be given in the constructor. This is the severity
	 * any state will receive that wraps the validation info.
	 * 
	 * @param severity
	 */
	public QESCertificateReviewer(int severity) {
		super();
		// The level is stored once and later copied onto each VSQualificationCertificate that
		// validate creates.
		this.severity = severity;
	}

	/**
	 * Use the qualification state class to forward information based on a
	 * referenced trust service.
	 * 
	 * @param qcState
	 * @param certificate
	 * @param path
	 * @param params
	 */
	protected void addTrustServiceInfo(VSQualificationCertificate qcState,
			IX509Certificate certificate, IX509CertificatePath path,
			IValidationParameters params) {
		// The cast assumes the QCInfo put in place earlier by eeCheckQCStatements. Trust service
		// facts can only turn flags on here, never off.
		QCInfo qcInfo = (QCInfo) qcState.getQcInfo();
		IX509PublicKeyCertificate issuerCertificate = path
				.getIssuerCertificate(certificate);
		if (issuerCertificate != null) {
			// search the certificate in the valid trust anchors
			issuerCertificate = (IX509PublicKeyCertificate) StandardCertificateProviderTools
					.lookupStoredCertificate(params.getTrustedCerts(),
							issuerCertificate);
			if (issuerCertificate != null) {
				ITrustService trustService = TrustServiceTools
						.getTrustService(issuerCertificate);
				if (trustService != null) {
					if (trustService.isQcCompliant()) {
						qcInfo.setQcCompliant(true);
					}
					if (trustService.isStoredOnQSCD()) {
						qcInfo.setStoredOnSSCD(true);
					}
					// QC types from the service are used only when the certificate's own
					// statements declared none. For example, a certificate with no QcType
					// statement takes over the service's list.
					if (qcInfo.getQcTypes().isEmpty()) {
						qcInfo
								.setQcTypes(new ArrayList<QCType>(trustService
										.getQcTypes()));
					}
				}
			}
		}
	}

	/**
	 * Perform the extension checks for a profile.
	 * 
	 * @param extensionSupport
	 * @param profileSet
	 * @param state
	 */
	protected void checkCompliance(X509Extension extensionSupport,
			IExtensionProfileSet profileSet, CommonValidationState state) {
		// The profile result is forced to warning severity before it is merged, so profile
		// deviations are reported at warning level, not at the validator's own level.
		ExtensionProfileValidator validator = new ExtensionProfileValidator();
		IValidationState extensionState = validator.validate(extensionSupport,
				profileSet);
		((CommonValidationState) extensionState)
				.setSeverity(IValidationState.SEVERITY_WARNING);
		state.increaseState(extensionState);
		state.addMessages(extensionState.getMessages());
	}

	/**
	 * Check that the extended key usage contains all required key purposes.
	 * 
	 * @param certificate
	 * @param requiredKeyPurposes
	 * @param state
	 */
	protected void checkExtendedKeyPurpose(IX509Certificate certificate,
			Set<KeyPurposeId> requiredKeyPurposes, VSQualificationCertificate state) {
		// A read error or a missing extension invalidates the state and returns at once, so no
		// purposes are checked. An empty required set passes whenever the extension is present.
		ASN1Primitive derKeyUsage = null;
		try {
			derKeyUsage = CertificateTools.getExtensionValue(certificate,
					EXTENDED_KEY_USAGE);
		} catch (IOException e) {
			state.invalidate(CommonValidationMessages.ERROR_IO_EXTENSION(e,
					EXTENDED_KEY_USAGE));
			return;
		}
		if (derKeyUsage == null) {
			state.invalidate(CommonValidationMessages
					.ERROR_MISSING_EXTENSION(EXTENDED_KEY_USAGE));
			return;
		}
		ExtendedKeyUsage keyUsage = ExtendedKeyUsage.getInstance(derKeyUsage);
		for (KeyPurposeId id : requiredKeyPurposes) {
			if (!keyUsage.hasKeyPurposeId(id)) {
				// stop at the first missing purpose
				state.invalidate(Msg.getString("QESCertificateReviewer.InvalidKeyUsage"));
				// Breaking after the first miss makes the invalid-key-usage message appear once,
				// however many purposes are missing.
				break;
			}
		}
	}

	protected ICertificateProvider deriveTrustAppBasedProvider(
			IValidationParameters params) {
		// Picks the trust service type from the key purpose. Trusted-list signing and timestamping
		// have their own types; every other purpose, digital signature included, falls back to the
		// qualified signature type.
		X509CertificateSelector selector = new X509CertificateSelector();
		if (params.getKeyPurpose() == EnumKeyPurpose.TRUSTEDLIST_SIGNING) {
			selector.setServiceTypeSelector(SimpleServiceTypeSelector
					.create(ServiceTypes.ST_TRUSTEDLIST));
		} else if (params.getKeyPurpose() == EnumKeyPurpose.TIMESTAMPING) {
			selector.setServiceTypeSelector(SimpleServiceTypeSelector
					.create(ServiceTypes.ST_QUALIFIED_TIMESTAMP));
		} else {
			selector.setServiceTypeSelector(SimpleServiceTypeSelector
					.create(ServiceTypes.ST_QUALIFIED_SIGNATURE));
		}
		// The returned provider preselects from the caller's trusted certificates by that service
		// type, and review then uses it in place of the full store.
		return new PreselectCertificateProvider(selector,
				params.getTrustedCerts());
	}

	/**
	 * Basic processing of the EE.
	 * 
	 * Basic processing branches differently for key or attribute certificates.
	 * 
	 * @param certificateState
	 * @param params
	 * @param qcState
	 * @param validate
	 */
	protected void eeBasicProcess(IVSCertificate certificateState,
			IValidationParameters params, VSQualificationCertificate qcState,
			boolean validate) {
		IX509Certificate certificate = certificateState.getX509Certificate();
		// Certificates that are neither key nor attribute certificates get no basic processing
		// here.
		if (certificate instanceof IX509PublicKeyCertificate) {
			eeValidateKeyCertificate((IX509PublicKeyCertificate) certificate,
					params, qcState);
		} else if (certificate instanceof IX509AttributeCertificate) {
			eeValidateAttributeCertificate(
					(IX509AttributeCertificate) certificate, params, qcState);
		}
	}

	protected void eeCheckCompliance(IX509Certificate certificate,
			IValidationParameters params, VSQualificationCertificate state) {
		// The profile set depends on the certificate kind and key purpose, chosen through
		// eeCreateExtensionProfileSet, which subclasses can override.
		IExtensionProfileSet profileSet = eeCreateExtensionProfileSet(
				certificate, params);
		checkCompliance(certificate, profileSet, state);
	}

	/**
	 * Read the QC statements of the certificate into a new {@link QCInfo}.
	 * 
	 * @param certificate
	 * @param qcState
	 */
	protected void eeCheckQCStatements(IX509Certificate certificate,
			VSQualificationCertificate qcState) {
		ASN1Sequence derQCStatements = null;
		try {
			// An I/O failure invalidates but does not return. A fresh QCInfo is still installed,
			// so later steps always find an info object even when no statements could be read.
			derQCStatements = (ASN1Sequence) CertificateTools
					.getExtensionValue(certificate, QC_STATEMENTS);
		} catch (IOException e) {
			qcState.invalidate(CommonValidationMessages.ERROR_IO_EXTENSION(e,
					QC_STATEMENTS));
		}
		QCInfo qcInfo = new QCInfo();
		qcState.setQcInfo(qcInfo);

		if (derQCStatements != null) {
			for (Enumeration e = derQCStatements.getObjects(); e
					.hasMoreElements();) {
				// Each statement is handled by its ID. The PKIX syntax statements are accepted
				// without effect, and statement IDs not matched below are skipped silently.
				ASN1Encodable derQCStatement = (ASN1Encodable) e.nextElement();
				QCStatement statement = QCStatement.getInstance(derQCStatement);
				if (QCStatement.id_etsi_qcs_QcCompliance.equals(statement
						.getStatementId())) {
					qcInfo.setQcCompliant(true);
				} else if (QCStatement.id_qcs_pkixQCSyntax_v1
						.equals(statement.getStatementId())
						|| QCStatement.id_qcs_pkixQCSyntax_v2.equals(statement
								.getStatementId())) {
					// nothing to do
				} else if (QCStatement.id_etsi_qcs_QcSSCD.equals(statement
						.getStatementId())) {
					qcInfo.setStoredOnSSCD(true);
				} else if (QCStatement.id_etsi_qcs_QcType.equals(statement
						.getStatementId())) {
					ASN1Sequence typeDef = ASN1Sequence.getInstance(statement
							.getStatementInfo());
					// Each claimed type OID is mapped through QCType.ofOid. A later QcType
					// statement replaces, not extends, the list set by an earlier one.
					List<QCType> qcTypes = new ArrayList<>();
					for (Iterator<ASN1Encodable> i = typeDef.iterator(); i
							.hasNext();) {
						ASN1Encodable claimedType = i.next();
						QCType qcType = QCType
								.ofOid(ASN1ObjectIdentifier
										.getInstance(claimedType));
						qcTypes.add(qcType);
					}
					qcInfo.setQcTypes(qcTypes);
				} else if (QCStatement.id_etsi_qcs_RetentionPeriod
						.equals(statement.getStatementId())) {
					// The integer's positive value is narrowed to int for the retention period.
					ASN1Integer value = (ASN1Integer) statement
							.getStatementInfo();
					qcInfo.setRetentionPeriod(value.getPositiveValue()
							.intValue());
				} else if (QCStatement.id_etsi_qcs_LimiteValue.equals(statement
						.getStatementId())) {
					MonetaryValue limit = MonetaryValue
							.getInstance(statement.getStatementInfo());
					Iso4217CurrencyCode currency = limit.getCurrency();
					// The limit is amount times ten to the exponent. For example, amount 5 with
					// exponent 3 gives 5000.0.
					double value = limit.getAmount().doubleValue()
							* Math.pow(10.0d, limit.getExponent()
									.doubleValue());
					if (currency.isAlphabetic()) {
						qcInfo.setLimitCurrency(currency.getAlphabetic());
					} else {
						// A numeric currency code is turned into its alphabetic form through
						// Iso4217, so the limit currency is always stored in alphabetic form.
						int numeric = currency.getNumeric();
						String alphabetic = Iso4217.Numeric2Alphabetic(numeric);
						qcInfo.setLimitCurrency(alphabetic);
					}
					qcInfo.setLimitValue(value);
				}
			}
		}
	}

	protected IExtensionProfileSet eeCreateExtensionProfileSet(
			IX509Certificate certificate, IValidationParameters params) {
		// Key certificates are checked against the Common PKI core profile for the requested key
		// purpose; all other certificates get the default profile set.
		if (certificate instanceof IX509PublicKeyCertificate) {
			return ExtensionProfileSet
					.createCommonPKICorePublicKeyCertificate(params
							.getKeyPurpose());
		}
		return ExtensionProfileSet.createDefault();
	}

	protected void eeValidateAttributeCertificate(
			IX509AttributeCertificate certificate, IValidationParameters params,
			VSQualificationCertificate state) {
		// by default nothing
	}

	/**
	 * General validation of key certificates branches depending on key purpose.
	 * 
	 * @param certificate
	 * @param params
	 * @param state
	 */
	protected void eeValidateKeyCertificate(
			IX509PublicKeyCertificate certificate, IValidationParameters params,
			VSQualificationCertificate state) {
		// Only digital signature and timestamping purposes lead to extra end-entity checks; any
		// other purpose adds nothing here.
		EnumKeyPurpose keyPurpose = params.getKeyPurpose();
		if (keyPurpose == EnumKeyPurpose.DIGITAL_SIGNATURE) {
			eeValidateSign(certificate, params, state);
		} else if (keyPurpose == EnumKeyPurpose.TIMESTAMPING) {
			eeValidateTimestamp(certificate, params, state);
		}
	}

	protected void eeValidateSign(IX509PublicKeyCertificate certificate,
			IValidationParameters params, VSQualificationCertificate state) {
		// by default nothing
	}

	protected void eeValidateTimestamp(IX509PublicKeyCertificate certificate,
			IValidationParameters params, VSQualificationCertificate state) {
		// A timestamping certificate must carry the timestamping key purpose in its extended key
		// usage; a missing extension or purpose invalidates the state.
		Set<KeyPurposeId> requiredKeyPurposeIds = new HashSet<>();
		requiredKeyPurposeIds.add(KeyPurposeId.id_kp_timeStamping);
		checkExtendedKeyPurpose(certificate, requiredKeyPurposeIds, state);
	}

	protected Date getDateOfCertGen(IX509Certificate certificate,
			VSQualificationCertificate state) {
		final String DateOfCertGen = "1.3.36.8.3.1";

		// Returns null both when getInstance yields null and when reading or parsing fails. In the
		// failure cases the state is also invalidated, so only the state tells the two apart.
		try {
			ASN1Primitive derDateOfCertGen = CertificateTools.getExtensionValue(
					certificate, DateOfCertGen);
			ASN1GeneralizedTime dateOfCertGen = ASN1GeneralizedTime
					.getInstance(derDateOfCertGen);
			if (dateOfCertGen == null) {
				return null;
			}
			return dateOfCertGen.getDate();
		} catch (IOException e) {
			state.invalidate(CommonValidationMessages.ERROR_IO_EXTENSION(e,
					DateOfCertGen));
		} catch (ParseException e) {
			// unparsable content
			state.invalidate(e.getLocalizedMessage());
		}
		return null;
	}

	public int getSeverity() {
		return severity;
	}

	/**
	 * Subclasses supply the profile that validate records as the validity policy ID of the
	 * qualification state.
	 */
	protected abstract CommonPKIProfile getValidityPolicy();

	protected void issuerBasicProcess(IVSCertificate certificateState,
			IValidationParameters params, VSQualificationCertificate qcState,
			boolean validate) {
		// by default nothing
	}

	/**
	 * Check, whether an issuer has a basic constraints extension.
	 * 
	 * If there is no basic constraints extension, this is a WARNING.
	 * 
	 * @param certificate
	 * @param qcState
	 */
	protected void issuerCheckBasicConstraints(IX509Certificate certificate,
			VSQualificationCertificate qcState) {
		// A missing basic constraints extension only adds a warning and leaves the state valid;
		// only a read error invalidates.
		ASN1Primitive derBasicConstraints = null;
		try {
			derBasicConstraints = CertificateTools.getExtensionValue(
					certificate, BASIC_CONSTRAINTS);
		} catch (IOException e) {
			qcState.invalidate(CommonValidationMessages.ERROR_IO_EXTENSION(e,
					BASIC_CONSTRAINTS));
			return;
		}
		if (derBasicConstraints == null) {
			qcState.addMessage(CommonValidationMessages
					.WARNING_MISSING_EXTENSION(BASIC_CONSTRAINTS));
		}
	}

	protected void issuerCheckCompliance(IX509Certificate certificate,
			IValidationParameters params, VSQualificationCertificate state) {
		IExtensionProfileSet profileSet = issuerCreateExtensionProfileSet(
				certificate, params);
		checkCompliance(certificate, profileSet, state);
	}

	/**
	 * Check, whether an issuer has keyusage with keycertsign and crlsign.
	 * 
	 * An issuer has to have key usage "critical". This is error grade. If the
	 * keyusage does not include both "keyCertSign" and "crlSign" we only have
	 * a WARNING not an error.
	 * 
	 * @param certificate
	 * @param qcState
	 */
	protected void issuerCheckKeyUsage(IX509Certificate certificate,
			VSQualificationCertificate qcState) {
		ASN1Primitive derKeyUsage = null;
		try {
			derKeyUsage = CertificateTools.getExtensionValue(certificate,
					KEY_USAGE);
		} catch (IOException e) {
			qcState.invalidate(CommonValidationMessages.ERROR_IO_EXTENSION(e,
					KEY_USAGE));
			return;
		}
		if (derKeyUsage == null) {
			qcState.invalidate(CommonValidationMessages
					.ERROR_MISSING_EXTENSION(KEY_USAGE));
			return;
		}
		// A non-critical key usage invalidates but does not return, so the bit check below still
		// runs and can add its warning as well.
		if (!CertificateTools.isCriticalExtension(certificate, KEY_USAGE)) {
			qcState.invalidate(CommonValidationMessages
					.ERROR_EXTENSION_NOT_CRITICAL(KEY_USAGE));
		}
		// Both bits must be set. For example, a value with only keyCertSign keeps just that bit
		// after the mask, differs from the combined mask, and adds a warning rather than
		// invalidating.
		DERBitString keyUsage = DERBitString.convert(ASN1BitString
				.getInstance(derKeyUsage));
		if ((keyUsage.intValue() & (X509KeyUsage.keyCertSign | X509KeyUsage.cRLSign)) != (X509KeyUsage.keyCertSign | X509KeyUsage.cRLSign)) {
			qcState.addMessage(ValidationMessage
					.createWarning(Msg.getString("QESCertificateReviewer.InvalidIssuerKeyUsage")));
		}
	}

	protected IExtensionProfileSet issuerCreateExtensionProfileSet(
			IX509Certificate certificate, IValidationParameters params) {
		// Issuers always get the Common PKI core profile for the key purpose, whatever their
		// certificate kind.
		return ExtensionProfileSet
				.createCommonPKICorePublicKeyCertificate(params.getKeyPurpose());
	}

	/**
	 * Check, whether the certificate path ends in one of the selected trust
	 * anchors.
	 * 
	 * The certificate path is adjusted to use the trust anchor validated
	 * against instead of the one configured in the overall state.
	 * 
	 * @param certificate
	 * @param path
	 * @param params
	 * @param certificateState
	 * @param qcState
	 */
	protected void pathBasicValidate(IX509Certificate certificate,
			IX509CertificatePath path, IValidationParameters params,
			VSCertificate certificateState, VSQualificationCertificate qcState) {
		IQCInfo qcInfo = qcState.getQcInfo();
		// A path without a trust-service anchor always fails; the info message for a qualified path
		// is added only for certificates not marked QC compliant.
		boolean qcCompliant = false;
		// The compliance flag must be read after addTrustServiceInfo, because validate calls that
		// method first and it may set the flag from the trust service.
		if (qcInfo != null && qcInfo.isQcCompliant()) {
			qcCompliant = true;
		}
		IX509Certificate qcRoot = null;
		// The first certificate in path order that has an entry in the restricted trust store
		// becomes the qualified root; the stored entry is kept, not the path's own object.
		for (IX509Certificate currentCertificate : path.getPath()) {
			IX509Certificate trustedEntry = StandardCertificateProviderTools
					.lookupStoredCertificate(params.getTrustedCerts(),
							currentCertificate);
			if (trustedEntry != null) {
				qcRoot = trustedEntry;
				break;
			}
		}
		if (qcRoot == null) {
			qcState.invalidate(ValidationMessage.createError(Msg.getString("QESCertificateReviewer.InvalidPath")));
		} else {
			if (!qcCompliant) {
				qcState.addMessage(ValidationMessage
						.createInfo(Msg.getString("QESCertificateReviewer.ValidPath")));
			}
			IX509Certificate trustAnchor = certificateState
					.getCertificatePathState().getTrustAnchor();
			// Comparison is by reference, so even an equal but separate object causes the path
			// state to be replaced. The new VSCertificatePath is built from the old one with the
			// qualified root as its anchor.
			if (qcRoot != trustAnchor) {
				VSCertificatePath pathState = new VSCertificatePath(
						certificateState.getCertificatePathState());
				pathState.setTrustAnchor(qcRoot);
				certificateState.setCertificatePathState(pathState);
			}
		}
	}

	protected void processEndEntityCertificate(IVSCertificate certificateState,
			IValidationParameters params, VSQualificationCertificate state,
			boolean validate) {
		IX509Certificate certificate = certificateState.getX509Certificate();
		// QC statements are read before basic processing, so hooks and later steps can rely on a
		// QCInfo being present.
		eeCheckQCStatements(certificate, state);
		eeBasicProcess(certificateState, params, state, validate);
		// Extension profile compliance is skipped once validation has been switched off for this
		// part of the path.
		if (validate) {
			eeCheckCompliance(certificate, params, state);
		}
	}

	protected void processIssuerCertificate(IVSCertificate certificateState,
			IValidationParameters params, VSQualificationCertificate state,
			boolean validate) {
		IX509Certificate certificate = certificateState.getX509Certificate();
		// Key usage and basic constraints are checked before the issuer hook and compliance after
		// it, and each only while validate is true.
		if (validate) {
			issuerCheckKeyUsage(certificate, state);
			issuerCheckBasicConstraints(certificate, state);
		}
		issuerBasicProcess(certificateState, params, state, validate);
		if (validate) {
			issuerCheckCompliance(certificate, params, state);
		}
	}

	protected void processRootCertificate(IX509Certificate certificate,
			IValidationParameters params, VSQualificationCertificate state,
			boolean validate) {
		// Only the overridable hook runs; by default the last certificate gets no extra checks.
		rootBasicProcess(certificate, params, state, validate);
	}

	@Override
	public IVSCertificate review(IX509Certificate certificate,
			IVSCertificate state, IValidationParameters params) {
		// A null certificate, OCSP or CRL signing purposes, a missing path state, or an empty path
		// all return the incoming state unchanged, with no qualification state.
		if (certificate == null) {
			return state;
		}
		if (params.getKeyPurpose() == EnumKeyPurpose.OCSP_SIGNING
				|| params.getKeyPurpose() == EnumKeyPurpose.CRL_SIGNING) {
			return state;
		}
		// Parameters are copied so that swapping in the restricted trust store affects only this
		// review and leaves the caller's object as it was.
		ValidationParameters localParams = ValidationParameters.copy(params);
		ICertificateProvider trustApptrustAnchors = deriveTrustAppBasedProvider(params);
		localParams.setTrustedCerts(trustApptrustAnchors);
		IVSCertificatePath pathState = state.getCertificatePathState();
		if (pathState == null) {
			return state;
		}
		IX509CertificatePath path = pathState.getCertPath();
		if (path == null || path.size() == 0) {
			return state;
		}
		// Results go into a new VSCertificate built from the incoming state, and that new object
		// is what gets returned.
		VSCertificate certState = new VSCertificate(state);
		validate(certificate, pathState, localParams, certState);
		return certState;
	}

	protected void rootBasicProcess(IX509Certificate certificate,
			IValidationParameters params, VSQualificationCertificate qcState,
			boolean validate) {
		// by default nothing
	}

	protected void validate(IX509Certificate certificate,
			IVSCertificatePath pathState, IValidationParameters params,
			VSCertificate state) {
		// The qualification state starts valid and is only lowered by invalidate calls during the
		// steps below.
		VSQualificationCertificate qcState = new VSQualificationCertificate(
				IValidationState.STATE_VALID);
		qcState.setSeverity(getSeverity());
		qcState.setValidityPolicyID(getValidityPolicy());
		boolean validate = true;

		// The certificate states are walked through ReverseListIterator. The validate flag can
		// only go from true to false during the walk.
		Iterator<IVSCertificate> i = new ReverseListIterator(pathState.getCertificateStates());
		while (i.hasNext()) {
			IVSCertificate currentCertificateState = i.next();
			IX509Certificate currentCertificate = currentCertificateState
					.getX509Certificate();
			// Once a certificate in the restricted trust store is met, it and every later
			// certificate in the walk are processed with validate false.
			if (validate
					&& params.getTrustedCerts().containsCertificate(
							currentCertificate)) {
				// a trusted certificate was reached - skip validation from
				// here on
				validate = false;
			}
			// process the certificates themselves
			if (currentCertificate.equals(certificate)) {
				// this is the EE or end entity
				processEndEntityCertificate(currentCertificateState, params,
						qcState, validate);
			} else {
				processIssuerCertificate(currentCertificateState, params,
						qcState, validate);
			}
			// The last certificate of the walk is processed twice: first as end entity or issuer,
			// then by processRootCertificate.
			if (!i.hasNext()) {
				processRootCertificate(currentCertificate, params, qcState,
						validate);
			}
		}

		// Trust service info is merged before the path check, because pathBasicValidate reads the
		// QC compliance flag that this step can set.
		addTrustServiceInfo(qcState, certificate, pathState.getCertPath(),
				params);
		pathBasicValidate(certificate, pathState.getCertPath(), params, state,
				qcState);
		// The qualification state is attached only at the end, after every check has had a chance
		// to invalidate it.
		state.setQcState(qcState);
	}
}
