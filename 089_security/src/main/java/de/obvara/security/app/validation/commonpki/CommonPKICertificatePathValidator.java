package de.obvara.security.app.validation.commonpki;

import de.obvara.asn1.common.GeneralName;
import de.obvara.asn1.common.GeneralNames;
import de.obvara.asn1.model.ASN1Tools;
import de.obvara.security.app.validation.EnumValidityModel;
import de.obvara.security.app.validation.ICertificateChecker;
import de.obvara.security.app.validation.ICertificatePathValidator;
import de.obvara.security.app.validation.IValidationParameters;
import de.obvara.security.app.validation.ValidationParameters;
import de.obvara.security.app.validation.X509SignatureValidator;
import de.obvara.security.app.validation.common.ValidationContext;
import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509CertificatePath;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.common.X509CertificatePath;
import de.obvara.security.extension.common.ValidityModel;
import de.obvara.security.standard.validation.CommonValidationMessages;
import de.obvara.security.standard.validation.CommonValidationState;
import de.obvara.security.standard.validation.QCTools;
import de.obvara.security.standard.validation.VSCRL;
import de.obvara.security.standard.validation.VSCertificate;
import de.obvara.security.standard.validation.VSCertificatePath;
import de.obvara.security.standard.validation.VSDefault;
import de.obvara.security.standard.validation.VSOCSP;
import de.obvara.security.standard.validation.VSOCSPRequest;
import de.obvara.security.standard.validation.ValidationMessage;
import de.obvara.security.standard.validation.commonpki.CommonPKICertificatePathValidatorTools;
import de.obvara.security.validation.IExtendedValidationData;
import de.obvara.security.validation.IVSCRL;
import de.obvara.security.validation.IVSCertificatePath;
import de.obvara.security.validation.IVSOCSP;
import de.obvara.security.validation.IVSRevocationRequest;
import de.obvara.security.validation.IVSSignature;
import de.obvara.security.validation.IValidationState;
import de.obvara.security.validation.Origin;
import de.obvara.tools.date.DateTools;
import de.obvara.tools.message.IMessageBundle;

import java.io.IOException;
import java.math.BigInteger;
import java.text.ParseException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1GeneralizedTime;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DERIA5String;
import org.bouncycastle.asn1.isismtt.ISISMTTObjectIdentifiers;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.GeneralSubtree;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.NameConstraints;
import org.bouncycastle.asn1.x509.PolicyInformation;
import org.bouncycastle.asn1.x509.qualified.QCStatement;

/**
 * Basis implementation of {@link ICertificatePathValidator}.
 * 
 * Notice that this validator implements the standard validation algorithm as
 * described in RFC5280 or similar references, covering signatures, validity
 * periods, revocation status, basic constraints, key usage, name constraints
 * and certificate policies.
 * 
 * <br>
 * <br>
 * <b>Revocation Data</b>
 * <p>
 * The OCSP service of the validation context is asked first. If it yields no
 * successful request, the CRL service of the validation context is asked.
 * 
 * <br>
 * <br>
 * <b>Critical Extensions</b>
 * <p>
 * Critical extensions not handled here may be processed by installed
 * {@link ICertificateChecker} instances. Any critical extension left
 * unprocessed invalidates the certificate.
 * 
 */
public class CommonPKICertificatePathValidator implements
		ICertificatePathValidator {
	private static class Subtrees {
		private Set email;
		private Set dns;
		private Set uri;
		private Set ip;
		private Set dirName;

		/**
		 * Every name type starts at <code>null</code>, no constraint; an empty set is left by
		 * disjoint permitted subtrees.
		 */
		private Subtrees() {
			super();
		}
	}

	protected static final String CERTIFICATE_POLICIES = "2.5.29.32";

	protected static final String POLICY_MAPPINGS = "2.5.29.33";

	protected static final String POLICY_CONSTRAINTS = "2.5.29.36";

	protected static final String BASIC_CONSTRAINTS = "2.5.29.19";

	protected static final String SUBJECT_ALTERNATIVE_NAME = "2.5.29.17";

	protected static final String NAME_CONSTRAINTS = "2.5.29.30";

	protected static final String KEY_USAGE = "2.5.29.15";

	protected static final String EXTENDED_KEY_USAGE = "2.5.29.37";

	protected static final String QC_STATEMENTS = "1.3.6.1.5.5.7.1.3";

	protected static final String AUTHORITY_INFO_ACCESS = "1.3.6.1.5.5.7.1.1";

	protected static final String OCSP_NOCHECK = "1.3.6.1.5.5.7.48.1.5";

	protected static final String DATE_OF_CERT_GEN = ISISMTTObjectIdentifiers.id_isismtt_at_dateOfCertGen
			.getId();

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private static final DateTimeFormatter FORMATTER = DateTimeFormatter
			.ofLocalizedDate(FormatStyle.MEDIUM);

	/** List of installed certificate checkers */
	private final List<ICertificateChecker> certificateCheckers = new ArrayList<ICertificateChecker>();

	/**
	 * "anyPolicy" OID as defined in RFC 5280, 4.2.1.4
	 */
	private static final String OID_ANY_POLICY = "2.5.29.32.0";

	// Determines if the OCSP service is used; otherwise only embedded OCSP
	// responses are considered
	private boolean useOCSP = true;

	// Determines if the CRL service is used for validation
	private boolean useCRL = true;

	public CommonPKICertificatePathValidator() {
		super();
	}

	public void addCertificateChecker(ICertificateChecker certificateChecker) {
		certificateCheckers.add(certificateChecker);
	}

	/**
	 * Check the revocation status of <code>certificate</code>.
	 * <p>
	 * The OCSP state is determined first. If there is no successful OCSP
	 * request, the CRL state is determined as a replacement.
	 * 
	 * @param certificate
	 *            The certificate to consider
	 * @param certificatePath
	 *            The certificate path the certificate occurs in
	 * @param certificateState
	 *            The {@link VSCertificate} state to update
	 * @param params
	 *            The parameters for the validation process
	 */
	protected void basicCheckRevocationStatus(IX509Certificate certificate,
			IX509CertificatePath certificatePath,
			VSCertificate certificateState, IValidationParameters params) {
		IVSOCSP ocspState = checkRevocationStatusOCSP(certificate,
				certificatePath, params);
		IVSCRL crlState = null;
		IVSRevocationRequest requestState = ocspState
				.getSuccessfulRequestState();
		// No successful OCSP request: the OCSP state severity is lowered to 1 when CRL may stand
		// in for it, then the CRL service is asked.
		if (requestState == null) {
			if (isUseCRL()) {
				// use CRL as a replacement
				((CommonValidationState) ocspState).setSeverity(IValidationState.SEVERITY_WARNING);
			}
			// try CRL. This may result in network access
			crlState = checkRevocationStatusCRL(certificate, certificatePath,
					params);
		} else {
			// A null origin is handled like an external response. Only then is an offline CRL
			// check made, with the CRL provider returning nothing, so only locally available CRLs
			// are consulted and no network access happens.
			if ((requestState.getOrigin() == null)
					|| requestState.getOrigin().isExternal()) {
				// OCSP response not from embedded (external)
				ValidationParameters offlineCrlParams = ValidationParameters
						.copy(params);
				// disable the providers
				offlineCrlParams
						.setCRLProvider((selector, url) -> Stream.empty());
				IVSCRL offlineCrlState = checkRevocationStatusCRL(certificate,
						certificatePath, offlineCrlParams);
				// The offline CRL result is kept only when valid; otherwise crlState stays null
				// and is replaced by an empty VSCRL(-1) below.
				if (offlineCrlState.isValid()) {
					((CommonValidationState) offlineCrlState).setSeverity(IValidationState.SEVERITY_INFO);
					crlState = offlineCrlState;
				}
			}
			// else the OCSP response is from embedded, we prefer it over any
			// crl
		}
		certificateState.setOCSPState(ocspState);
		// The certificate state always receives a CRL state, a VSCRL(-1) when none was computed.
		if (crlState == null) {
			crlState = new VSCRL(IValidationState.STATE_UNDEFINED);
		}
		certificateState.setCRLState(crlState);
	}

	/**
	 * Run all installed {@link ICertificateChecker} instances on the
	 * certificate.
	 * 
	 * @param certificate
	 *            The X509 certificate to use
	 * @param params
	 *            The parameters for the validation process
	 * @param criticalExtensions
	 *            The critical extensions not yet processed
	 * @param certificateState
	 *            The {@link VSCertificate} state to update
	 * 
	 */
	protected void checkCriticalExtensions(IX509Certificate certificate,
			IValidationParameters params, Set<String> criticalExtensions,
			VSCertificate certificateState) {
		for (ICertificateChecker certificateChecker : getCertificateCheckers()) {
			certificateChecker.checkCertificate(certificate, params,
					criticalExtensions, certificateState);
		}
	}

	protected void checkNames(IX509Certificate certificate,
			Subtrees permittedSubtrees, Subtrees excludedSubtrees,
			VSCertificate certificateState) {
		X500Principal principal = certificate.getSubjectX500Principal();
		try {
			ASN1Sequence dirName = (ASN1Sequence) ASN1Tools.create(principal
					.getEncoded());
			if (!CommonPKICertificatePathValidatorTools.checkPermittedDirName(
					permittedSubtrees.dirName, dirName)) {
				certificateState
						.invalidate(Msg
								.getString(
										"CommonPKICertificatePathValidator.ErrorPermittedSubtreeDirName",
										new Object[] {}));
			}
			// An excluded directory name reuses the permitted message key, as do the excluded
			// checks for mail, DNS, URI and IP below.
			if (!CommonPKICertificatePathValidatorTools.checkExcludedDirName(
					excludedSubtrees.dirName, dirName)) {
				certificateState
						.invalidate(Msg
								.getString(
										"CommonPKICertificatePathValidator.ErrorPermittedSubtreeDirName",
										new Object[] {}));
			}
		} catch (IOException e) {
			certificateState.invalidate(CommonValidationMessages.ERROR_IO(e));
		}
		// Only RFC 822, DNS, URI and IP alternative names are checked; other name types pass.
		ASN1Sequence asn1AltNames = null;
		try {
			asn1AltNames = (ASN1Sequence) CertificateTools.getExtensionValue(
					certificate, SUBJECT_ALTERNATIVE_NAME);
			if (asn1AltNames != null) {
				GeneralNames altNames = GeneralNames.FACTORY
						.create(asn1AltNames);
				for (GeneralName altName : altNames.getNames()) {
					if (altName.isRFC822Name()) {
						String email = altName.getRFC822Name();
						if (!CommonPKICertificatePathValidatorTools
								.checkPermittedEmail(permittedSubtrees.email,
										email)) {
							certificateState
									.invalidate(Msg
											.getString(
													"CommonPKICertificatePathValidator.ErrorPermittedSubtreeEMail",
													new Object[] {}));
						}
						if (!CommonPKICertificatePathValidatorTools
								.checkExcludedEmail(excludedSubtrees.email,
										email)) {
							certificateState
									.invalidate(Msg
											.getString(
													"CommonPKICertificatePathValidator.ErrorPermittedSubtreeEMail",
													new Object[] {}));
						}
					} else if (altName.isDNSName()) {
						String dns = altName.getDNSName();
						if (!CommonPKICertificatePathValidatorTools
								.checkPermittedDNS(permittedSubtrees.dns, dns)) {
							certificateState
									.invalidate(Msg
											.getString(
													"CommonPKICertificatePathValidator.ErrorPermittedSubtreeDNS",
													new Object[] {}));
						}
						if (!CommonPKICertificatePathValidatorTools
								.checkExcludedDNS(excludedSubtrees.dns, dns)) {
							certificateState
									.invalidate(Msg
											.getString(
													"CommonPKICertificatePathValidator.ErrorPermittedSubtreeDNS",
													new Object[] {}));
						}
					} else if (altName.isUniformResourceIdentifier()) {
						String uri = altName.getUniformResourceIdentifier();
						if (!CommonPKICertificatePathValidatorTools
								.checkPermittedURI(permittedSubtrees.uri, uri)) {
							certificateState
									.invalidate(Msg
											.getString(
													"CommonPKICertificatePathValidator.ErrorPermittedSubtreeURI",
													new Object[] {}));
						}
						if (!CommonPKICertificatePathValidatorTools
								.checkExcludedURI(excludedSubtrees.uri, uri)) {
							certificateState
									.invalidate(Msg
											.getString(
													"CommonPKICertificatePathValidator.ErrorPermittedSubtreeURI",
													new Object[] {}));
						}
					} else if (altName.isIPAddress()) {
						byte[] ip = altName.getIPAddress();
						if (!CommonPKICertificatePathValidatorTools
								.checkPermittedIP(permittedSubtrees.ip, ip)) {
							certificateState
									.invalidate(Msg
											.getString(
													"CommonPKICertificatePathValidator.ErrorPermittedSubtreeIP",
													new Object[] {}));
						}
						if (!CommonPKICertificatePathValidatorTools
								.checkExcludedIP(excludedSubtrees.ip, ip)) {
							certificateState
									.invalidate(Msg
											.getString(
													"CommonPKICertificatePathValidator.ErrorPermittedSubtreeIP",
													new Object[] {}));
						}
					}
				}
			}
		} catch (IOException e) {
			certificateState.invalidate(CommonValidationMessages
					.ERROR_IO_EXTENSION(e, SUBJECT_ALTERNATIVE_NAME));
		}
	}

	/**
	 * Check the revocation status of <code>certificate</code>.
	 * <p>
	 * Self signed certificates and certificates carrying the OCSP no check
	 * extension are not checked.
	 * 
	 * @param certificate
	 *            The X509 certificate to use
	 * @param certificatePath
	 *            The certificate path (chain to some root CA) we test
	 *            {@code certificate} in.
	 * @param params
	 *            The parameters for the validation process
	 * @param certificateState
	 *            The {@link VSCertificate} state to update
	 */
	protected void checkRevocationStatus(IX509Certificate certificate,
			IX509CertificatePath certificatePath, IValidationParameters params,
			VSCertificate certificateState) {
		// Self signed certificates and those carrying OCSP no check get no revocation state at
		// all.
		if (CertificateTools.isSelfSigned(certificate)) {
			// we have a root; nothing to check
			return;
		}
		byte[] nocheck = certificate.getExtensionValue(OCSP_NOCHECK);
		if (nocheck != null) {
			// we have a special case; nothing to check
			return;
		}
		basicCheckRevocationStatus(certificate, certificatePath,
				certificateState, params);
	}

	/**
	 * Check the revocation status of <code>certificate</code> in the context of
	 * <code>certificatePath</code> using the installed CRL services.
	 * <p>
	 * If the {@link #isUseCRL()} flag is {@code false} a new default CRL state
	 * is returned without asking the CRL service.
	 * 
	 * @param certificate
	 *            The X509 certificate to use
	 * @param certificatePath
	 *            The certificate path (chain to some root CA) we test
	 *            {@code certificate} in
	 * 
	 * @param params
	 *            The parameters for the validation process
	 * 
	 * @return The validation state of the CRL service
	 */
	protected IVSCRL checkRevocationStatusCRL(IX509Certificate certificate,
			IX509CertificatePath certificatePath, IValidationParameters params) {
		if (!isUseCRL()) {
			// crl is explicitly ignored
			return new VSCRL();
		}
		return ValidationContext.get().getCRLService()
				.validateCertificate(certificate, certificatePath, params);
	}

	/**
	 * Check the revocation status of {@code certificate} in the context of
	 * {@code certificatePath} using the installed OCSP services.
	 * <p>
	 * If the {@link #isUseOCSP()} flag is {@code false} only the embedded OCSP
	 * responses from the extended validation data of {@code params} are used.
	 * 
	 * @param certificate
	 *            The X509 certificate to use
	 * @param certificatePath
	 *            The certificate path (chain to some root CA) we test
	 *            {@code certificate} in
	 * @param params
	 *            The parameters for the validation process
	 * 
	 * @return The validation state of the OCSP service
	 */
	protected IVSOCSP checkRevocationStatusOCSP(IX509Certificate certificate,
			IX509CertificatePath certificatePath, IValidationParameters params) {
		if (!isUseOCSP()) {
			// Construct validation result from embedded OCSP responses if any.
			return createEmbeddedOCSPState(certificate, certificatePath, params);
		}
		return ValidationContext.get().getOCSPService()
				.validateCertificate(certificate, certificatePath, params);
	}

	/**
	 * Create a new {@link IVSOCSP} validation state for the given certificate
	 * and certificate path and validation parameters using embedded OCSP
	 * responses from validation parameters if any.
	 * <p>
	 * The state is created with severity 2. Every embedded OCSP response that
	 * holds a result for the given certificate is added as a request state. If
	 * there is no extended validation data, the empty state is returned.
	 * 
	 * @param certificate
	 *            certificate to search OCSP responses for
	 * @param certificatePath
	 *            certificate path to look up the issuer of the certificate
	 * @param parameters
	 *            the validation parameters with extended validation data
	 * @return {@link IVSOCSP} instance for further verification
	 */
	protected IVSOCSP createEmbeddedOCSPState(IX509Certificate certificate,
			IX509CertificatePath certificatePath, IValidationParameters parameters) {
		// Severity 2 is set on the state and on each request added from embedded responses, and
		// each request is marked with an embedded origin.
		VSOCSP state = new VSOCSP();
		state.setSeverity(IValidationState.SEVERITY_INFO);

		IExtendedValidationData validationData = parameters
				.getExtendedValidationData();
		if (validationData == null) {
			return state;
		}

		IX509PublicKeyCertificate issuerCertificate;
		// With no path the issuer is null and the lookup in each response is done with a null
		// issuer.
		if (certificatePath == null) {
			// no path, so the issuer is unknown
			issuerCertificate = null;
		} else {
			issuerCertificate = certificatePath
					.getIssuerCertificate(certificate);
		}

		// we now check if one of the embedded OCSP responses contains a
		// validation state result which contains the current certificate
		validationData.getOCSPResponses().forEach(ocsp -> {
			// Only responses that hold a single result for this certificate are added; responses
			// for other certificates are ignored.
			if (ocsp.getSingleResult(certificate, issuerCertificate) != null) {
				VSOCSPRequest requestState = new VSOCSPRequest(ocsp, IValidationState.STATE_UNDEFINED);
				requestState.setSeverity(IValidationState.SEVERITY_INFO);
				requestState.setOrigin(Origin.embedded());
				state.addRequestState(requestState);
			}
		});
		return state;
	}

	protected BasicConstraints getBasicConstraints(IX509Certificate certificate)
			throws IOException {
		ASN1Primitive derBasicConstraints = CertificateTools
				.getExtensionValue(certificate, BASIC_CONSTRAINTS);
		if (derBasicConstraints == null) {
			return null;
		}
		return BasicConstraints
				.getInstance(derBasicConstraints);
	}

	public List<ICertificateChecker> getCertificateCheckers() {
		return certificateCheckers;
	}

	/**
	 * The date of certificate generation extension wins over notBefore; a parse failure is
	 * rethrown as an IOException with the cause attached.
	 */
	protected Date getDateOfIssue(IX509Certificate certificate)
			throws IOException {
		ASN1Primitive derDateOfCertGen = CertificateTools.getExtensionValue(
				certificate, DATE_OF_CERT_GEN);
		ASN1GeneralizedTime dateOfCertGen = ASN1GeneralizedTime
				.getInstance(derDateOfCertGen);
		if (dateOfCertGen != null) {
			try {
				return dateOfCertGen.getDate();
			} catch (ParseException e) {
				IOException ioe = new IOException();
				ioe.initCause(e);
				throw ioe;
			}
		}
		return certificate.getNotBefore();
	}

	protected Set<String> getExplicitPolicies(IX509Certificate certificate)
			throws IOException {
		Set<String> explicitPolicies = new HashSet<String>();
		ASN1Sequence derExplicitPolicies = (ASN1Sequence) CertificateTools
				.getExtensionValue(certificate, CERTIFICATE_POLICIES);
		if (derExplicitPolicies != null) {
			Enumeration e = derExplicitPolicies.getObjects();
			while (e.hasMoreElements()) {
				ASN1Encodable derPolicyInformation = (ASN1Encodable) e
						.nextElement();
				PolicyInformation policyInformation = PolicyInformation
						.getInstance(derPolicyInformation);
				ASN1ObjectIdentifier policyIdentifier = policyInformation
						.getPolicyIdentifier();
				explicitPolicies.add(policyIdentifier.getId());
			}
		}
		// Statement ids of qualified certificate statements are added to the same set, so they
		// take part in policy matching like policy identifiers.
		ASN1Sequence derQCStatements = (ASN1Sequence) CertificateTools
				.getExtensionValue(certificate, QC_STATEMENTS);
		if (derQCStatements != null) {
			Enumeration e = derQCStatements.getObjects();
			while (e.hasMoreElements()) {
				ASN1Encodable derQCStatement = (ASN1Encodable) e.nextElement();
				QCStatement statement = QCStatement.getInstance(derQCStatement);
				ASN1ObjectIdentifier statementIdentifier = statement
						.getStatementId();
				explicitPolicies.add(statementIdentifier.getId());
			}
		}
		return explicitPolicies;
	}

	protected Set<String> getMappedPolicies(IX509Certificate certificate,
			Set<String> acceptablePolicies) throws IOException {
		Set<String> mappedPolicies = new HashSet<String>();
		ASN1Sequence derMappedPolicies = (ASN1Sequence) CertificateTools
				.getExtensionValue(certificate, POLICY_MAPPINGS);
		if (derMappedPolicies != null) {
			Enumeration e = derMappedPolicies.getObjects();
			while (e.hasMoreElements()) {
				ASN1Sequence derPolicyMapping = (ASN1Sequence) e.nextElement();
				ASN1ObjectIdentifier derIssuerDomainPolicy = (ASN1ObjectIdentifier) derPolicyMapping
						.getObjectAt(0);
				ASN1ObjectIdentifier derSubjectDomainPolicy = (ASN1ObjectIdentifier) derPolicyMapping
						.getObjectAt(1);
				String issuerDomainPolicy = derIssuerDomainPolicy.getId();
				String subjectDomainPolicy = derSubjectDomainPolicy.getId();
				// Only mappings whose issuer domain policy is already acceptable contribute their
				// subject domain policy.
				if (acceptablePolicies.contains(issuerDomainPolicy)) {
					mappedPolicies.add(subjectDomainPolicy);
				}
			}
		}
		return mappedPolicies;
	}

	/**
	 * Return the part of <code>certPath</code> from the root up to and
	 * including <code>certificate</code>, or a path containing only
	 * <code>certificate</code> if it is not part of <code>certPath</code>.
	 */
	protected IX509CertificatePath getPathSegment(
			IX509Certificate certificate, IX509CertificatePath certPath) {
		List certificatePathSegment = new ArrayList();
		boolean ok = false;
		// Path positions are 1 based. Example: for [root, ca, leaf] and ca, the segment is [root,
		// ca]; a certificate not in the path yields a path of only that certificate.
		for (int i = 1; i <= certPath.size(); i++) {
			IX509Certificate cert = certPath.getCertificate(i);
			certificatePathSegment.add(cert);
			if (cert.equals(certificate)) {
				ok = true;
				break;
			}
		}
		if (!ok) {
			certificatePathSegment = new ArrayList();
			certificatePathSegment.add(certificate);
		}
		return new X509CertificatePath(certificatePathSegment);
	}

	protected Set<String> intersection(Set<String> policySet1,
			Set<String> policySet2) {
		// An empty or null set, or one holding anyPolicy, counts as unrestricted, so the other set
		// is returned as is, not a copy; callers that later modify the result change that set too.
		// Two unrestricted inputs give a new empty set, which again means unrestricted.
		if (isAnyPolicy(policySet1)) {
			if (isAnyPolicy(policySet2)) {
				return new HashSet<String>();
			}
			return policySet2;
		}
		if (isAnyPolicy(policySet2)) {
			return policySet1;
		}
		Set<String> intersection = new HashSet<String>();
		for (String policy : policySet1) {
			if (policySet2.contains(policy)) {
				intersection.add(policy);
			}
		}
		for (String policy : policySet2) {
			if (policySet1.contains(policy)) {
				intersection.add(policy);
			}
		}
		return intersection;
	}

	/**
	 * A null or empty set is read as "any policy", so absence of policies never restricts the
	 * path.
	 */
	protected boolean isAnyPolicy(Set<String> policySet) {
		return ((policySet == null) || policySet.isEmpty() || policySet
				.contains(OID_ANY_POLICY));
	}

	protected boolean isChainModelApplicable(IX509CertificatePath certPath) {
		try {
			return QCTools.isQualificationPostulated(certPath)
					|| QCTools.isBNETZAIssued(certPath);
		} catch (IOException e) {
			// let hybrid/shell fail
			return false;
		}
	}

	/**
	 * Determine if revocation needs to be checked using the chain model or a
	 * more differentiated view.
	 * <p>
	 * This implementation always returns false.
	 * 
	 * @param pathState
	 *            the certificate path state to consider
	 * @return true if we need a revocation check which is stricter than the
	 *         model has applied
	 */
	protected boolean isChainModelApplicableRevoc(IVSCertificatePath pathState) {
		return false;
	}

	public boolean isUseCRL() {
		return useCRL;
	}

	public boolean isUseOCSP() {
		return useOCSP;
	}

	protected boolean maySignCert(IX509Certificate certificate) {
		if (!(certificate instanceof IX509PublicKeyCertificate)) {
			// no way we can continue for a non public key certificate
			return false;
		}
		// Without a critical key usage extension any public key certificate may sign certificates;
		// a critical one that cannot be read or is absent denies it.
		if (!CertificateTools.isCriticalExtension(certificate, KEY_USAGE)) {
			return true;
		}
		ASN1Primitive derKeyUsage = null;
		try {
			derKeyUsage = CertificateTools.getExtensionValue(certificate,
					KEY_USAGE);
		} catch (IOException e) {
			return false;
		}
		if (derKeyUsage == null) {
			return false;
		}
		KeyUsage keyUsage = KeyUsage.getInstance(derKeyUsage);
		return keyUsage.hasUsages(KeyUsage.keyCertSign);
	}

	public void setUseCRL(boolean useCRL) {
		this.useCRL = useCRL;
	}

	public void setUseOCSP(boolean useOCSP) {
		this.useOCSP = useOCSP;
	}

	/**
	 * Same anyPolicy rules as intersection: an unrestricted side yields the other set unchanged,
	 * both unrestricted yield an empty set.
	 */
	protected Set<String> union(Set<String> policySet1, Set<String> policySet2) {
		if (isAnyPolicy(policySet1)) {
			if (isAnyPolicy(policySet2)) {
				return new HashSet<String>();
			}
			return policySet2;
		}
		if (isAnyPolicy(policySet2)) {
			return policySet1;
		}
		Set<String> union = new HashSet<String>();
		union.addAll(policySet1);
		union.addAll(policySet2);
		return union;
	}

	private static Set join(Set set, Set values) {
		if (set == null) {
			return values;
		}
		set.addAll(values);
		return set;
	}

	protected void updateNameSubtrees(IX509Certificate certificate,
			Subtrees permittedSubtrees, Subtrees excludedSubtrees)
			throws IOException {
		ASN1Primitive derNameConstraints = CertificateTools.getExtensionValue(
				certificate, NAME_CONSTRAINTS);
		if (derNameConstraints != null) {
			NameConstraints nameConstraints = NameConstraints
					.getInstance(derNameConstraints);
			GeneralSubtree[] permitted = nameConstraints
					.getPermittedSubtrees();
			// Permitted subtrees are narrowed by intersection, excluded ones grow by union, so
			// both only become stricter further down the path. Name types not listed in the switch
			// are ignored.
			if (permitted != null) {
				// The permitted DNS names, email addresses and IP addresses of one certificate are
				// a union; each narrows the subtrees permitted so far.
				Subtrees narrowed = new Subtrees();
				for (GeneralSubtree subtree : permitted) {
					org.bouncycastle.asn1.x509.GeneralName base = subtree
							.getBase();
					switch (base.getTagNo()) {
					case org.bouncycastle.asn1.x509.GeneralName.rfc822Name:
						narrowed.email = join(narrowed.email, CommonPKICertificatePathValidatorTools
								.intersectEmail(
										permittedSubtrees.email,
										DERIA5String.getInstance(base.getName())
												.getString()));
						break;
					case org.bouncycastle.asn1.x509.GeneralName.dNSName:
						narrowed.dns = join(narrowed.dns, CommonPKICertificatePathValidatorTools
								.intersectDNS(
										permittedSubtrees.dns,
										DERIA5String.getInstance(base.getName())
												.getString()));
						break;
					case org.bouncycastle.asn1.x509.GeneralName.directoryName:
						permittedSubtrees.dirName = CommonPKICertificatePathValidatorTools
								.intersectDirName(
										permittedSubtrees.dirName,
										(ASN1Sequence) base.getName()
												.toASN1Primitive());
						break;
					case org.bouncycastle.asn1.x509.GeneralName.uniformResourceIdentifier:
						permittedSubtrees.uri = CommonPKICertificatePathValidatorTools
								.intersectURI(
										permittedSubtrees.uri,
										DERIA5String.getInstance(base.getName())
												.getString());
						break;
					case org.bouncycastle.asn1.x509.GeneralName.iPAddress:
						narrowed.ip = join(narrowed.ip, CommonPKICertificatePathValidatorTools
								.intersectIP(
										permittedSubtrees.ip,
										ASN1OctetString.getInstance(
												base.getName()).getOctets()));
						break;
					}
				}
				if (narrowed.email != null) {
					permittedSubtrees.email = narrowed.email;
				}
				if (narrowed.dns != null) {
					permittedSubtrees.dns = narrowed.dns;
				}
				if (narrowed.ip != null) {
					permittedSubtrees.ip = narrowed.ip;
				}
			}
			GeneralSubtree[] excluded = nameConstraints
					.getExcludedSubtrees();
			if (excluded != null) {
				for (GeneralSubtree subtree : excluded) {
					org.bouncycastle.asn1.x509.GeneralName base = subtree
							.getBase();
					switch (base.getTagNo()) {
					case org.bouncycastle.asn1.x509.GeneralName.rfc822Name:
						excludedSubtrees.email = CommonPKICertificatePathValidatorTools
								.unionEmail(
										excludedSubtrees.email,
										DERIA5String.getInstance(base.getName())
												.getString());
						break;
					case org.bouncycastle.asn1.x509.GeneralName.dNSName:
						excludedSubtrees.dns = CommonPKICertificatePathValidatorTools
								.unionDNS(
										excludedSubtrees.dns,
										DERIA5String.getInstance(base.getName())
												.getString());
						break;
					case org.bouncycastle.asn1.x509.GeneralName.directoryName:
						excludedSubtrees.dirName = CommonPKICertificatePathValidatorTools
								.unionDirName(
										excludedSubtrees.dirName,
										(ASN1Sequence) base.getName()
												.toASN1Primitive());
						break;
					case org.bouncycastle.asn1.x509.GeneralName.uniformResourceIdentifier:
						excludedSubtrees.uri = CommonPKICertificatePathValidatorTools
								.unionURI(
										excludedSubtrees.uri,
										DERIA5String.getInstance(base.getName())
												.getString());
						break;
					case org.bouncycastle.asn1.x509.GeneralName.iPAddress:
						excludedSubtrees.ip = CommonPKICertificatePathValidatorTools
								.unionIP(
										excludedSubtrees.ip,
										ASN1OctetString.getInstance(
												base.getName()).getOctets());
						break;
					}
				}
			}
		}
	}

	/**
	 * Prepare the certificate path for validation and decide which validation
	 * model is to be applied.
	 * 
	 * The certificatePath is always assumed to be ::= [root, po, cfx, cf, cee].
	 * 
	 * 
	 * @param certPath
	 *            The certificate path to validate
	 * @param params
	 *            the parameter environment for the validation
	 * @return The this validators specific
	 *         {@link de.obvara.security.standard.validation.VSCertificatePath}
	 *         instance.
	 */
	@Override
	public IVSCertificatePath validateCertificatePath(
			IX509CertificatePath certPath, IValidationParameters params) {
		EnumValidityModel model = null;
		IX509Certificate leafCertificate = certPath.getLeafCertificate();
		try {
			ValidityModel extValidityModel = CertificateTools
					.getValidityModel(leafCertificate);
			// A validity model stored in the leaf certificate takes precedence over the one in the
			// parameters.
			if (extValidityModel != null) {
				model = EnumValidityModel.lookupItem(extValidityModel.getId());
			}
		} catch (IOException e) {
			VSCertificatePath state = new VSCertificatePath(certPath);
			state.invalidate(CommonValidationMessages.ERROR_IO_EXTENSION(e,
					"1.3.6.1.4.1.8301.3.5"));
			return state;
		}
		if (model == null) {
			model = params.getValidityModel();
		}

		if (model == null) {
			throw new IllegalArgumentException("model is null");
		}

		EnumValidityModel firstRun = null;
		EnumValidityModel fallbackRun = null;
		if ((model == EnumValidityModel.CHAIN)
				|| (model == EnumValidityModel.HYBRID)
				|| (model == EnumValidityModel.SHELL)) {
			firstRun = model;
		} else if (model == EnumValidityModel.HYBRID_FALLBACK) {
			firstRun = EnumValidityModel.HYBRID;
			fallbackRun = EnumValidityModel.CHAIN;
		} else if (model == EnumValidityModel.SHELL_FALLBACK) {
			firstRun = EnumValidityModel.SHELL;
			fallbackRun = EnumValidityModel.CHAIN;
		} else {
			throw new IllegalArgumentException("'model' not supported");
		}
		// The first run uses the chain model only when the requested model is CHAIN; HYBRID and
		// SHELL run with the date to test from the parameters.
		VSCertificatePath state = validateCertificatePath(certPath, params,
				firstRun == EnumValidityModel.CHAIN);
		state.setValidationModel(firstRun.getLabel());
		if (fallbackRun != null) {
			// The fallback replaces the first result only when the first run failed and the path
			// is postulated qualified or issued as named in QCTools; an IOException there counts
			// as not applicable, so the first result stands.
			if (state.isInvalid() && isChainModelApplicable(certPath)) {
				// fallback selected and certificates fulfill it
				state = validateCertificatePath(certPath, params,
						fallbackRun == EnumValidityModel.CHAIN);
				state.setValidationModel(fallbackRun.getLabel());
			}
		}
		return state;
	}

	/**
	 * Validate the certificate path.
	 * 
	 * The certificatePath is always assumed to be ::= [root, po, cfx, cf, cee].
	 * 
	 * If <code>chainModel</code> is true, each issuing certificate is checked
	 * at the date of issue of the certificate it issued; otherwise the date to
	 * test from the parameters is used.
	 * 
	 * 
	 * @param certPath
	 *            The certificate path to validate
	 * @param params
	 *            the parameter environemnt for the validation
	 * @param chainModel
	 *            true to apply the chain model
	 * @return The this validators specific
	 *         {@link de.obvara.security.standard.validation.VSCertificatePath}
	 *         instance.
	 */
	protected VSCertificatePath validateCertificatePath(
			IX509CertificatePath certPath, IValidationParameters params,
			boolean chainModel) {
		VSCertificatePath certPathState = new VSCertificatePath(certPath, IValidationState.STATE_VALID);
		certPathState.setChainingOk(true);
		int n = certPath.size();
		// name constraints, float along the whole path
		Subtrees permittedSubtrees = new Subtrees();
		Subtrees excludedSubtrees = new Subtrees();
		// certificate policies
		Set<String> acceptablePolicySet = new HashSet<String>();
		// n + 1 means "no limit": the checks guarded by explicitPolicy > i and policyMapping > i
		// run for every position 1..n until a policy constraints extension lowers the value.
		int explicitPolicy = n + 1;
		int policyMapping = n + 1;
		// process all certificates
		boolean validate = true;
		for (int i = 1; i <= n; i++) {
			IX509Certificate certificate = certPath.getCertificate(i);
			VSCertificate certificateState = new VSCertificate(certificate, IValidationState.STATE_VALID);
			IX509PublicKeyCertificate issuerCertificate = null;
			// Certificates are indexed from 1 (root) to n (leaf); the issuer of certificate i is
			// at i - 1.
			if (i > 1) {
				issuerCertificate = (IX509PublicKeyCertificate) certPath
						.getCertificate(i - 1);
			} else {
				// the first certificate can only be verified if it is self
				// signed
				if (CertificateTools.isSelfSigned(certificate)) {
					issuerCertificate = (IX509PublicKeyCertificate) certificate;
				}
			}
			if (issuerCertificate != null) {
				verifySignature(certificate, issuerCertificate,
						certificateState);
				if (!certificateState.getSignatureState().isValid()) {
					certPathState.setChainingOk(false);
				}
			}
			// Once any certificate is invalid, validate turns false and every later certificate is
			// added with state -1 and no further checks.
			if (certificateState.isInvalid()) {
				// no way we can continue
				certPathState.addCertificateState(certificateState);
				validate = false;
				continue;
			}
			if (!validate) {
				// previously we encountered a serious error. continue with a
				// default state certificate state
				certificateState.setState(IValidationState.STATE_UNDEFINED);
				certPathState.addCertificateState(certificateState);
				continue;
			}
			// Parameters are copied per certificate so a date to test set for the chain model does
			// not carry over to the next certificate.
			ValidationParameters myParams = ValidationParameters.copy(params);
			// The leaf has no issued certificate, so only issuing certificates get the date of
			// issue check and, in the chain model, a date to test moved to when they issued the
			// next certificate.
			if (i < n) {
				IX509Certificate issuedCertificate = certPath
						.getCertificate(i + 1);
				try {
					Date dateOfIssue = getDateOfIssue(issuedCertificate);
					// A date of issue outside the issuer's validity period breaks chaining but
					// does not by itself invalidate the certificate.
					if (dateOfIssue.before(certificate.getNotBefore())
							|| dateOfIssue.after(certificate.getNotAfter())) {
						certPathState.setChainingOk(false);
					}
					if (chainModel) {
						// the signature is only relevant at the time of
						// signing
						myParams.setDateToTest(dateOfIssue, true);
					}
				} catch (IOException e) {
					certificateState.invalidate(CommonValidationMessages
							.ERROR_IO(e));
					certPathState.addCertificateState(certificateState);
					validate = false;
					continue;
				}
			}
			Date refTime = myParams.getDateToTest();
			LocalDate refDate = DateTools.toLocalDate(refTime);
			certificateState.setReferenceDate(refTime);
			VSDefault validityPeriodState = new VSDefault();
			// allow reference time for checks in validation parameter
			if (refTime.before(certificate.getNotBefore())) {
				validityPeriodState
						.invalidate(Msg
								.getString(
										"CommonPKICertificatePathValidator.ErrorCertificateNotYetValid",
										new Object[] { FORMATTER
												.format(refDate) }));
			} else if (refTime.after(certificate.getNotAfter())) {
				validityPeriodState
						.invalidate(Msg
								.getString(
										"CommonPKICertificatePathValidator.ErrorCertificateExpired",
										new Object[] { FORMATTER
												.format(refDate) }));
			} else {
				validityPeriodState.increaseState(IValidationState.STATE_VALID);
				validityPeriodState.addMessage(ValidationMessage
						.createInfo(Msg
								.getString(
										"CommonPKICertificatePathValidator.InfoTimeCheckSuccesful",
										new Object[] { FORMATTER
												.format(refDate) })));
			}
			certificateState.setValidityPeriodState(validityPeriodState);
			if (certificateState.isInvalid()) {
				// no way we can continue
				certPathState.addCertificateState(certificateState);
				validate = false;
				continue;
			}
			// check revocation within the path segment up to this certificate
			if (issuerCertificate != null) {
				checkRevocationStatus(certificate,
						getPathSegment(certificate, certPath), myParams,
						certificateState);
			}
			if (issuerCertificate != null) {
				if (!issuerCertificate.getSubjectX500Principal().equals(
						certificate.getIssuerX500Principal())) {
					certificateState
							.invalidate(Msg
									.getString(
											"CommonPKICertificatePathValidator.ErrorNotCorrectlyChained",
											new Object[] {}));
				}
			}
			if (certificateState.isInvalid()) {
				// no way we can continue
				certPathState.addCertificateState(certificateState);
				validate = false;
				continue;
			}
			// Basic constraints and key usage are checked only for issuing certificates, never for
			// the leaf.
			if (i < n) {
				BasicConstraints basicConstraints = null;
				try {
					basicConstraints = getBasicConstraints(certificate);
				} catch (IOException e) {
					certificateState.invalidate(CommonValidationMessages
							.ERROR_IO_EXTENSION(e, BASIC_CONSTRAINTS));
				}
				// A missing basic constraints extension is not an error here; only a present one
				// without the CA flag invalidates.
				if (basicConstraints != null) {
					if (!basicConstraints.isCA()) {
						certificateState
								.invalidate(Msg
										.getString(
												"CommonPKICertificatePathValidator.ErrorCAFlagMissing",
												new Object[] {}));
					}
					BigInteger maxPathLength = basicConstraints
							.getPathLenConstraint();
					if (maxPathLength != null) {
						// n - the number of the certificate in the path, i -
						// the current position in the path
						// n - 1 should be the limit, i.e. should be the pos of
						// the last cf after the cf at position i
						int currentPathLength = n - 1 - i;
						if (currentPathLength > maxPathLength.intValue()) {
							certificateState
									.invalidate(Msg
											.getString(
													"CommonPKICertificatePathValidator.ErrorFollowingPathTooLong",
													new Object[] {}));
						}
					}
				}
				if (!maySignCert(certificate)) {
					certificateState
							.invalidate(Msg
									.getString(
											"CommonPKICertificatePathValidator.ErrorCertificateMustNotSignCerts",
											new Object[] {}));
				}
			}
			if (certificateState.isInvalid()) {
				// no way we can continue
				certPathState.addCertificateState(certificateState);
				validate = false;
				continue;
			}
			// Name checks are skipped for certificates that are not public key certificates; their
			// name constraints are still applied to the subtrees below.
			if (certificate instanceof IX509PublicKeyCertificate) {
				checkNames(certificate, permittedSubtrees, excludedSubtrees,
						certificateState);
			}
			// process name constraints and update the permitted and excluded
			// subtrees
			try {
				// Constraints of this certificate are applied after its own names were checked, so
				// they restrict only later certificates in the path.
				updateNameSubtrees(certificate, permittedSubtrees,
						excludedSubtrees);
			} catch (IOException e) {
				certificateState
						.invalidate(CommonValidationMessages.ERROR_IO(e));
			}
			if (certificateState.isInvalid()) {
				// no way we can continue
				certPathState.addCertificateState(certificateState);
				validate = false;
				continue;
			}
			Set<String> explicitPolicies = null;
			try {
				explicitPolicies = getExplicitPolicies(certificate);
			} catch (IOException e) {
				certificateState
						.invalidate(CommonValidationMessages.ERROR_IO(e));
			}
			if (explicitPolicy > i) {
				if (!isAnyPolicy(myParams.getInitialPolicies())) {
					// only considerable if not the any policy is used
					// a real policy other than the default is considered
					Set<String> intersection = intersection(explicitPolicies,
							myParams.getInitialPolicies());
					if (intersection.isEmpty()) {
						certificateState
								.invalidate(Msg
										.getString(
												"CommonPKICertificatePathValidator.ErrorInvalidPolicies",
												new Object[] {}));
					}
				}
			}
			Set<String> mappedPolicies = null;
			try {
				mappedPolicies = getMappedPolicies(certificate,
						acceptablePolicySet);
			} catch (IOException e) {
				certificateState
						.invalidate(CommonValidationMessages.ERROR_IO(e));
			}
			if (policyMapping > i) {
				// mappedPolicies is null here if reading the mapping extension failed; the state
				// is already invalid in that case but this line still runs before the next invalid
				// check.
				if (!mappedPolicies.isEmpty()) {
					certificateState
							.invalidate(Msg
									.getString(
											"CommonPKICertificatePathValidator.ErrorInvalidPolicyMapping",
											new Object[] {}));
				}
			}
			// update acceptable policies
			Set<String> intersection = intersection(explicitPolicies,
					acceptablePolicySet);
			if (CertificateTools.isCriticalExtension(certificate,
					CERTIFICATE_POLICIES)) {
				if (!isAnyPolicy(acceptablePolicySet) && intersection.isEmpty()) {
					// certificatePolicies is critical and not anyPolicy
					certificateState
							.invalidate(Msg
									.getString(
											"CommonPKICertificatePathValidator.ErrorInvalidPolicies",
											new Object[] {}));
				}
			}
			// The acceptable set shrinks to what this certificate asserts; an empty set is treated
			// as anyPolicy by isAnyPolicy, so an unrestricted path stays empty rather than
			// growing.
			acceptablePolicySet = intersection;
			try {
				// Mappings are read a second time against the narrowed set, so only mappings whose
				// issuer domain policy survived the intersection above are added back by the union
				// below.
				mappedPolicies = getMappedPolicies(certificate,
						acceptablePolicySet);
			} catch (IOException e) {
				certificateState
						.invalidate(CommonValidationMessages.ERROR_IO(e));
			}
			acceptablePolicySet = union(mappedPolicies, acceptablePolicySet);
			intersection = intersection(myParams.getInitialPolicies(),
					acceptablePolicySet);
			if (!isAnyPolicy(myParams.getInitialPolicies())) {
				if (intersection.isEmpty()) {
					certificateState.invalidate(Msg.getString(
							"CommonPKICertificatePathValidator.ErrorInvalidPolicies", new Object[] {}));
				}
			}
			if (certificateState.isInvalid()) {
				// no way we can continue
				certPathState.addCertificateState(certificateState);
				validate = false;
				continue;
			}
			ASN1Sequence derPolicyConstraints = null;
			try {
				derPolicyConstraints = (ASN1Sequence) CertificateTools
						.getExtensionValue(certificate, POLICY_CONSTRAINTS);
			} catch (IOException e) {
				certificateState.invalidate(CommonValidationMessages
						.ERROR_IO_EXTENSION(e, POLICY_CONSTRAINTS));
			}
			if (derPolicyConstraints != null) {
				Enumeration e = derPolicyConstraints.getObjects();
				while (e.hasMoreElements()) {
					ASN1TaggedObject policyConstraint = (ASN1TaggedObject) e
							.nextElement();
					switch (policyConstraint.getTagNo()) {
					case 0:
						int r = ASN1Integer.getInstance(policyConstraint, false)
								.getValue().intValue();
						// Tag 0 is requireExplicitPolicy: from position r + i on, initial policies
						// are enforced. Example: r = 0 at i = 2 gives 2, so checks start with this
						// same certificate on the next pass only if explicitPolicy > i holds
						// there, i.e. never once explicitPolicy <= i.
						explicitPolicy = Math.min(r + i, explicitPolicy);
						break;
					case 1:
						int q = ASN1Integer.getInstance(policyConstraint, false)
								.getValue().intValue();
						// Tag 1 is inhibitPolicyMapping: from position q + i on, any mapping makes
						// the certificate invalid. Math.min keeps the tightest limit seen along
						// the path.
						policyMapping = Math.min(q + i, policyMapping);
						break;
					}
				}
			}
			if (certificateState.isInvalid()) {
				// no way we can continue
				certPathState.addCertificateState(certificateState);
				validate = false;
				continue;
			}
			// process critical extensions
			Set<String> criticalExtensions = new HashSet<String>();
			// A null set of critical extension OIDs is treated as none.
			if (certificate.getCriticalExtensionOIDs() != null) {
				criticalExtensions.addAll(certificate.getCriticalExtensionOIDs());
			}
			// Extensions handled by this class are removed before the checkers run; checkers are
			// expected to remove what they process, and anything left invalidates the certificate.
			criticalExtensions.remove(KEY_USAGE);
			criticalExtensions.remove(EXTENDED_KEY_USAGE);
			criticalExtensions.remove(CERTIFICATE_POLICIES);
			criticalExtensions.remove(POLICY_MAPPINGS);
			criticalExtensions.remove(POLICY_CONSTRAINTS);
			criticalExtensions.remove(BASIC_CONSTRAINTS);
			criticalExtensions.remove(SUBJECT_ALTERNATIVE_NAME);
			criticalExtensions.remove(NAME_CONSTRAINTS);
			criticalExtensions.remove(AUTHORITY_INFO_ACCESS);
			criticalExtensions.remove(QC_STATEMENTS);
			criticalExtensions.remove(OCSP_NOCHECK);
			criticalExtensions.remove(DATE_OF_CERT_GEN);
			checkCriticalExtensions(certificate, myParams, criticalExtensions,
					certificateState);
			// check if we still have unprocessed critical extensions
			if (!criticalExtensions.isEmpty()) {
				for (String extensionId : criticalExtensions) {
					certificateState
							.invalidate(CommonValidationMessages
									.ERROR_UNPROCESSED_CRITICAL_EXTENSION(extensionId));
				}
			}
			certPathState.addCertificateState(certificateState);
			if (certificateState.isInvalid()) {
				// no way we can continue
				validate = false;
				continue;
			}
		}
		return certPathState;
	}

	/**
	 * Verify the signature of the <code>certificate</code> using the public key
	 * of the <code>issuerCertificate</code> and store the state in
	 * <code>certificateState</code>.
	 */
	protected void verifySignature(IX509Certificate certificate,
			IX509PublicKeyCertificate issuerCertificate,
			VSCertificate certificateState) {
		X509SignatureValidator<IX509Certificate> validator = X509SignatureValidator
				.createCertificateInstance();
		IVSSignature state = validator.validate(certificate, issuerCertificate);
		certificateState.setSignatureState(state);
	}

}
