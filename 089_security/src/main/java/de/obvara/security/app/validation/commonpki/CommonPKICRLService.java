/*
 * Decides whether a certificate is revoked according to a CRL, and returns the combined result as
 * a VSCRL state. validateCertificate reads the CRL distribution points extension and tries an
 * indirect CRL first, then direct CRLs. If the state is still undefined, it falls back to a lookup
 * by the certificate's issuer name alone. Each candidate CRL passes through checkCRL: validateCRL
 * checks its timing, delta indicator, issuing distribution point scope, signer and critical
 * extensions, and only a valid CRL is then searched for the certificate's entry. Every examined
 * CRL adds its own VSCRLRequest to the shared VSCRL, and the search stops at the first CRL that
 * passes both steps.
 */
package de.obvara.security.app.validation.commonpki;

import de.obvara.security.app.validation.EnumKeyPurpose;
import de.obvara.security.app.validation.ICRLService;
import de.obvara.security.app.validation.IValidationParameters;
import de.obvara.security.app.validation.ValidationParameters;
import de.obvara.security.app.validation.X509SignatureValidator;
import de.obvara.security.app.validation.common.ValidationContext;
import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509CertificatePath;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.common.CollectionCertificateProvider;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.security.certificate.provider.CompositeCertificateProvider;
import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.security.crl.ICRLProvider;
import de.obvara.security.crl.IX509CRL;
import de.obvara.security.crl.common.CrlTools;
import de.obvara.security.crl.common.EmbeddedCRLProvider;
import de.obvara.security.crl.common.X509CRLSelector;
import de.obvara.security.standard.validation.CommonValidationMessages;
import de.obvara.security.standard.validation.VSCRL;
import de.obvara.security.standard.validation.VSCRLRequest;
import de.obvara.security.standard.validation.VSCertificate;
import de.obvara.security.standard.validation.VSSignature;
import de.obvara.security.standard.validation.ValidationMessage;
import de.obvara.security.validation.IOrigin;
import de.obvara.security.validation.IOriginProvider;
import de.obvara.security.validation.IVSCRL;
import de.obvara.security.validation.IVSCertificate;
import de.obvara.security.validation.IVSRevocationRequest;
import de.obvara.security.validation.IVSSignature;
import de.obvara.security.validation.IVTCertificate;
import de.obvara.security.validation.IValidationState;
import de.obvara.tools.adapter.AdapterTools;
import de.obvara.tools.date.DateEnvironment;
import de.obvara.tools.function.Functions;
import de.obvara.tools.function.OnError;
import de.obvara.tools.function.Predicates;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.streaming.StreamingTools;

import java.io.IOException;
import java.security.cert.CRLException;
import java.security.cert.X509CRLEntry;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Stream;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.ASN1Enumerated;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DERIA5String;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AccessDescription;
import org.bouncycastle.asn1.x509.AuthorityInformationAccess;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.IssuingDistributionPoint;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A generic service to validate CRL information for a certificate.
 * <p>
 * This class first tries to use CDP information. If not available, CRL lookup
 * via certificate is tried.
 * <p>
 * Delta CRLs are not supported.
 * <p>
 * We are using {@link ICRLProvider#lookupCRLs(X509CRLSelector, String)} to
 * resolve potential CRLs to the IX509CRL representation.
 */
public class CommonPKICRLService implements ICRLService {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Used only to log CRL locations that getCRLsFromNames cannot resolve; those failures leave no
	 * message in the validation state.
	 */
	private Logger Log = LoggerFactory.getLogger(CommonPKICRLService.class);

	public CommonPKICRLService() {
		super();
	}

	/**
	 * Collects the URI locations of all caIssuers access descriptions in an Authority Information
	 * Access extension, in their order. Descriptions with another access method or a non-URI
	 * location are skipped, so the list may be empty.
	 */
	protected static List<String> getCrlURLs(AuthorityInformationAccess authInfoAccess) {
		final List<String> urls = new ArrayList<>();
		AccessDescription[] ads = authInfoAccess.getAccessDescriptions();
		for (int i = 0; i < ads.length; i++) {
			if (ads[i].getAccessMethod().equals(AccessDescription.id_ad_caIssuers)) {
				GeneralName location = ads[i].getAccessLocation();
				if (location.getTagNo() == GeneralName.uniformResourceIdentifier) {
					// A URI general name carries an IA5String, which is why the cast to
					// DERIA5String is used to read the text.
					String url = ((DERIA5String) location.getName()).getString();
					urls.add(url);
				}
			}
		}
		return urls;
	}

	/**
	 * The return value means the CRL gave a definite answer, not that the certificate is good. It
	 * is true when the certificate is absent, revoked only after the date to test, or revoked. It
	 * is false only when reading the CRL throws a CRLException, which leaves the request at
	 * STATE_UNKNOWN.
	 */
	protected boolean checkCertificateStatus(VSCRLRequest state, IX509CRL crl, IX509Certificate certificate,
		IX509CertificatePath certificatePath, IValidationParameters params) {
		try {
			if (!crl.isRevoked(certificate)) {
				state
					.setRevocationState(Msg.getString("CommonPKICRLService.RevocationStateGood")); //$NON-NLS-1$
				state.increaseState(IValidationState.STATE_VALID);
				return true;
			}
		} catch (CRLException e) {
			state
				.setRevocationState(Msg
					.getString("CommonPKICRLService.RevocationStateUnknown")); //$NON-NLS-1$
			state.increaseState(IValidationState.STATE_UNKNOWN);
			state.addMessage(CommonValidationMessages.ERROR_CERTIFICATE(e));
			return false;
		}
		try {
			X509CRLEntry entry = crl.getRevokedCertificate(certificate);
			// A revocation dated after the validation time does not count. For example, with date
			// to test T and revocation date T+5, the certificate is reported good for T.
			if (params.getDateToTest().before(entry.getRevocationDate())) {
				// has been revoked later
				state
					.setRevocationState(Msg
						.getString("CommonPKICRLService.RevocationStateGood")); //$NON-NLS-1$
				state.increaseState(IValidationState.STATE_VALID);
				return true;
			}
			state.increaseState(IValidationState.STATE_INVALID);
			state.addMessage(ValidationMessage.createError(Msg
				.getString("CommonPKICRLService.MessageCertificateRevoked"))); //$NON-NLS-1$
			// revoked
			state
				.setRevocationState(Msg
					.getString("CommonPKICRLService.RevocationStateRevoked")); //$NON-NLS-1$
			state.setRevocationDate(entry.getRevocationDate());
			// try to set a reason code
			int intReasonCode = IVSRevocationRequest.REASON_UNSPECIFIED;
			try {
				ASN1Primitive derReason = CertificateTools
					.getExtensionValue(
						entry,
						Extension.reasonCode.getId());
				ASN1Enumerated reasonCode = ASN1Enumerated.getInstance(derReason);
				if (reasonCode != null) {
					intReasonCode = reasonCode.getValue().intValue();
				}
			} catch (IOException e) {
				state.addMessage(CommonValidationMessages.ERROR_IO_EXTENSION(e, Extension.reasonCode.getId()));
			}
			state.setRevocationReason(intReasonCode);
			// Revoked still returns true, because the CRL answered conclusively and the search for
			// further CRLs must stop.
			return true;
		} catch (CRLException e) {
			state
				.setRevocationState(Msg
					.getString("CommonPKICRLService.RevocationStateUnknown")); //$NON-NLS-1$
			state.increaseState(IValidationState.STATE_UNKNOWN);
			state.addMessage(CommonValidationMessages.ERROR_CERTIFICATE(e));
			return false;
		}
	}

	/**
	 * Builds a fresh request state for one CRL and attaches the CRL's origin when its provider can
	 * be adapted to IOriginProvider. The certificate's status is looked up only if validateCRL
	 * left the request valid. A rejected or inconclusive CRL is still recorded, but at
	 * SEVERITY_INFO. The return value tells checkCRLs whether to stop searching.
	 */
	protected boolean checkCRL(IX509CRL crl, IX509Certificate certificate,
		IX509CertificatePath certificatePath, VSCRL state, IValidationParameters params) {
		final VSCRLRequest requestState = new VSCRLRequest(crl);
		IOriginProvider<IX509CRL> originProvider = AdapterTools.getAdapter(crl.getCRLProvider(),
				IOriginProvider.class, null);
		if (originProvider != null) {
			IOrigin origin = originProvider.getOrigin(crl);
			requestState.setOrigin(origin);
		}
		validateCRL(crl, certificate, certificatePath, params, requestState);
		boolean propagateState = requestState.isValid();
		if (propagateState) {
			propagateState = propagateState
				&& checkCertificateStatus(requestState, crl, certificate,
					certificatePath, params);
		}
		if (!propagateState) {
			requestState.setSeverity(IValidationState.SEVERITY_INFO);
		}
		state.addRequestState(requestState);
		return propagateState;
	}

	/**
	 * Looks up CRLs at the caIssuers URLs of an Authority Information Access extension. A lookup
	 * failure turns into a warning and contributes nothing for that URL. The stream is consumed
	 * lazily by findFirst in checkCRLs, so URLs after the first accepted CRL are not queried.
	 */
	protected void checkCRLs(IX509Certificate certificate,
		IX509CertificatePath certificatePath, AuthorityInformationAccess authInfoAccess,
		VSCRL state, IValidationParameters params) {
		List<String> urls = getCrlURLs(authInfoAccess);
		X500Principal crlIssuer = certificate.getIssuerX500Principal();
		final Stream<IX509CRL> crls = urls.stream()
			.flatMap(Functions.tryCatch(url -> lookupCRLs(certificate, url, crlIssuer, params),
				ex -> {
					state.addMessage(ValidationMessage.createWarning(ex.getMessage()));
					return null;
				}))
			.filter(Predicates.isNotNull());
		checkCRLs(crls, certificate, certificatePath, state, params);
	}

	/**
	 * Handles the distribution points extension in two phases. First, the first point naming a
	 * non-empty CRL issuer is used as an indirect CRL source; an IOException there only adds a
	 * warning, and the scan moves on to the next point. If no indirect CRL is accepted, the direct
	 * CRLs are tried. crls stays null when no point names a CRL issuer, which checkCRLs treats as
	 * nothing found.
	 */
	protected void checkCRLs(IX509Certificate certificate,
		IX509CertificatePath certificatePath, CRLDistPoint crlDistPoints, VSCRL state,
		IValidationParameters params) {
		DistributionPoint[] distPoints = crlDistPoints.getDistributionPoints();
		// Sorting uses compareDistributionPoints, which moves points whose first URL starts with
		// "http" ahead of the others. This sorted order also decides which indirect point is tried
		// first.
		Arrays.sort(distPoints, this::compareDistributionPoints);
		Stream<IX509CRL> crls = null;

		for (int i = 0; i < distPoints.length; i++) {
			DistributionPoint crlDistPoint = distPoints[i];
			if (crlDistPoint.getCRLIssuer() != null) {
				GeneralName[] crlIssuerNames = crlDistPoint.getCRLIssuer().getNames();
				if (crlIssuerNames.length <= 0) {
					continue;
				}
				// looks ok, is an indirect CRL
				try {
					crls = getIndirectCRLs(certificate, crlDistPoint, params);
					break;
				} catch (IOException e) {
					state.addMessage(ValidationMessage.createWarning(e.getMessage()));
				}
			}
		}
		if (checkCRLs(crls, certificate, certificatePath, state, params)) {
			return;
		}
		try {
			crls = getDirectCRLs(certificate, crlDistPoints, params);
		} catch (IOException e) {
			state.addMessage(ValidationMessage.createWarning(e.getMessage()));
		}
		checkCRLs(crls, certificate, certificatePath, state, params);
	}

	/**
	 * Last-resort lookup with a null URL, so only the selector built from the certificate, its
	 * issuer and the date to test guides the provider.
	 */
	protected void checkCRLs(IX509Certificate certificate,
		IX509CertificatePath certificatePath, VSCRL state, IValidationParameters params) {
		// now try to find a suitable CRL by looking at the certificate.
		Stream<IX509CRL> crls = null;
		try {
			crls = lookupCRLs(certificate, null, certificate.getIssuerX500Principal(), params);
		} catch (IOException e) {
			state.addMessage(ValidationMessage.createWarning(e.getMessage()));
		}
		checkCRLs(crls, certificate, certificatePath, state, params);
	}

	/**
	 * Returns true as soon as one CRL passes checkCRL. distinct drops repeated CRLs by equals, and
	 * findFirst stops evaluation, so later CRLs are neither fetched nor added to the state. A null
	 * stream means no source could be determined and yields false.
	 */
	protected boolean checkCRLs(Stream<IX509CRL> crls, IX509Certificate certificate,
		IX509CertificatePath certificatePath, VSCRL state,
		IValidationParameters params) {
		if (crls == null) {
			return false;
		}

		Optional<IX509CRL> acceptedCrl = crls.distinct()
			.filter((crl -> checkCRL(crl, certificate, certificatePath, state, params)))
			.findFirst();

		return acceptedCrl.isPresent();
	}

	/**
	 * Looks only at dp1: the result is -1 when its first URL starts with "http" and 1 otherwise.
	 * For example, dp1 with an ldap URL and dp2 with an http URL gives 1, ordering dp2 first.
	 */
	protected int compareDistributionPoints(DistributionPoint dp1, DistributionPoint dp2) {
		Optional<String> url1 = getUrl(dp1);

		if (url1.isPresent() && url1.get().startsWith("http")) {
			return -1;
		}
		return 1;
	}

	/**
	 * Only distribution points given as a full name are resolved. A point named relative to its
	 * issuer yields an empty stream.
	 */
	protected Stream<IX509CRL> getCRLs(IX509Certificate certificate,
		DistributionPoint crlDistPoint, X500Principal crlIssuer, IValidationParameters params)
		throws IOException {
		DistributionPointName dp_name = crlDistPoint.getDistributionPoint();
		if (dp_name.getType() == DistributionPointName.FULL_NAME) {
			GeneralName[] generalNames = GeneralNames.getInstance(dp_name.getName())
				.getNames();
			return getCRLsFromNames(generalNames, certificate, crlIssuer, params, Optional.empty());
		}
		return Stream.empty();
	}

	protected Stream<IX509CRL> getCRLsFromIssuerAltNames(IX509Certificate certificate, X500Principal crlIssuer,
			IValidationParameters params) throws IOException {
		ASN1Primitive derIssuerAltName = CertificateTools
				.getExtensionValue(certificate, Extension.issuerAlternativeName.getId());
		final GeneralNames altNames = GeneralNames.getInstance(derIssuerAltName);
		if (altNames == null) {
			return Stream.empty();
		}
		return getCRLsFromNames(altNames.getNames(), certificate, crlIssuer, params,
			Optional.of((Predicate<String>) url -> url.startsWith("ldap://")));
	}

	/**
	 * Return the CRLs found at each of the URL names entry.
	 *
	 * @param names
	 * @param certificate
	 * @param crlIssuer
	 * @param params
	 * @param acceptUrl
	 *          a predicate function to decide if an URL should be included in
	 *          resolving the CRLs.
	 * @return The CRLs found at each of the URL names entry.
	 * @throws IOException
	 */
	protected Stream<IX509CRL> getCRLsFromNames(GeneralName[] names,
		IX509Certificate certificate, X500Principal crlIssuer, IValidationParameters params,
		Optional<Predicate<String>> acceptUrl) throws IOException {
		if (names == null) {
			return Stream.empty();
		}
		// Keeps URI names, applies the optional URL filter (accept all when empty), and resolves
		// each URL. A failing lookup is logged and replaced by an empty stream, so one bad
		// location does not stop the remaining ones.
		return Arrays.stream(names)
			.filter(altName -> altName.getTagNo() == GeneralName.uniformResourceIdentifier)
			.map(altName -> ((DERIA5String) altName.getName()).getString())
			.filter(acceptUrl.orElse(Predicates.beTrue()))
			.flatMap(url -> {
				try {
					return lookupCRLs(certificate, url, crlIssuer, params);
				} catch (Exception e) {
					Log.warn(e.getMessage(), e);
					// ignore potential crl locations we cannot resolve.
					return Stream.empty();
				}
			});
	};

	/**
	 * Tries three sources in order: distribution points whose first URL starts with "http", then
	 * the remaining points, then LDAP URLs from issuer alternative names. Each later source is
	 * passed to StreamingTools.concatIfEmpty as a supplier. IOExceptions inside the lambdas are
	 * wrapped with OnError.rethrow, because stream functions cannot throw checked exceptions.
	 */
	protected Stream<IX509CRL> getDirectCRLs(IX509Certificate certificate,
		CRLDistPoint crlDistPoints, IValidationParameters params) throws IOException {
		Stream<IX509CRL> crls = Stream.empty();
		X500Principal crlIssuer = certificate.getIssuerX500Principal();
		// Both filters below use getUrl on the same array and split it in two. A point without any
		// URL falls into the non-http group.
		DistributionPoint[] distPoints = crlDistPoints.getDistributionPoints();
		// lookup every cdp starting with http
		crls = Arrays.stream(distPoints)
			.filter(dp -> getUrl(dp)
				.filter(s -> s.startsWith("http"))
				.isPresent())
			.flatMap(OnError.rethrow(distPoint -> getCRLs(certificate, distPoint, crlIssuer, params)));
		// then lookup each one not starting with http
		crls = StreamingTools
			.concatIfEmpty(crls, OnError.rethrow(
				() -> Arrays.stream(distPoints)
					.filter(dp -> !getUrl(dp)
						.filter(s -> s.startsWith("http"))
						.isPresent())
					.flatMap(OnError.rethrow(distPoint -> getCRLs(certificate, distPoint, crlIssuer, params)))));
		// if there are no CRLs so far, try resolving any CRL urls found as
		// issuer alt names.
		crls = StreamingTools.concatIfEmpty(crls, OnError
			.rethrow(() -> getCRLsFromIssuerAltNames(certificate, crlIssuer, params)));
		return crls;
	}

	/**
	 * Uses only the first cRLIssuer name, read as an X.500 name and re-encoded as an X500Principal
	 * so the selector matches CRLs from that issuer. The caller guarantees the name array is not
	 * empty.
	 */
	protected Stream<IX509CRL> getIndirectCRLs(IX509Certificate certificate,
		DistributionPoint crlDistPoint, IValidationParameters params) throws IOException {
		GeneralName[] crlIssuerNames = crlDistPoint.getCRLIssuer().getNames();
		X500Name crlIssuerName = X500Name.getInstance(crlIssuerNames[0].getName());
		X500Principal crlIssuer = new X500Principal(crlIssuerName.getEncoded());
		return getCRLs(certificate, crlDistPoint, crlIssuer, params);
	}

	/**
	 * Extracts the first URL found in the given {@link DistributionPoint}.
	 *
	 * @param distributionPoint
	 * @return
	 */
	protected Optional<String> getUrl(DistributionPoint distributionPoint) {
		// An empty result, for relative names or full names without a URI, makes a point sort last
		// and count as non-http in getDirectCRLs.
		DistributionPointName dp_name = distributionPoint.getDistributionPoint();
		if (dp_name.getType() != DistributionPointName.FULL_NAME) {
			return Optional.empty();
		}
		GeneralName[] names = GeneralNames.getInstance(dp_name.getName())
			.getNames();
		if (names == null) {
			return Optional.empty();
		}
		return Arrays.stream(names)
			.filter(altName -> altName.getTagNo() == GeneralName.uniformResourceIdentifier)
			.map(altName -> ((DERIA5String) altName.getName()).getString())
			.findFirst();
	}

	/**
	 * The presence of the delta CRL indicator alone marks a delta CRL; its value is not read.
	 */
	protected boolean isDeltaCRL(IX509CRL crl) throws IOException {
		ASN1Primitive derIndicator = CertificateTools.getExtensionValue(
			crl,
			Extension.deltaCRLIndicator.getId());
		return (derIndicator != null);
	}

	/**
	 * The selector restricts results to CRLs from crlIssuer that cover this certificate at the
	 * date to test. url may be null for the issuer-only lookup. When extended validation data is
	 * present, a new EmbeddedCRLProvider is built on each call: it holds those CRLs and delegates
	 * to the configured provider.
	 */
	protected Stream<IX509CRL> lookupCRLs(IX509Certificate certificate, String url,
			X500Principal crlIssuer, IValidationParameters parameters) throws IOException {
		X509CRLSelector selector = new X509CRLSelector();
		selector.setCertificateChecking(certificate);
		selector.addIssuer(crlIssuer);
		selector.setDateAndTime(parameters.getDateToTest());
		ICRLProvider crlProvider = parameters.getCRLProvider();
		if (parameters.getExtendedValidationData() != null) {
			EmbeddedCRLProvider embeddedProvider = new EmbeddedCRLProvider();
			embeddedProvider.addDelegateProvider(crlProvider);
			parameters
					.getExtendedValidationData()
					.getCRLs()
					.forEach(crl -> embeddedProvider.addCRL(crl));
			crlProvider = embeddedProvider;
		}
		return crlProvider.lookupCRLs(selector, url);
	}

	/**
	 * Entry point: the distribution points are tried first, and the issuer-name lookup runs only
	 * while the state remains undefined.
	 */
	@Override
	public IVSCRL validateCertificate(IX509Certificate certificate,
		IX509CertificatePath certificatePath, IValidationParameters params) {

		VSCRL crlState = new VSCRL();

		ASN1Primitive crlDp = null;
		try {
			crlDp = CertificateTools.getExtensionValue(certificate, Extension.cRLDistributionPoints.getId());
		} catch (IOException e) {
			crlState.increaseState(IValidationState.STATE_UNKNOWN);
			crlState.addMessage(ValidationMessage.createError(Msg
				.getString("CommonPKICRLService.ErrorDecodingCRLDP"))); //$NON-NLS-1$
		}
		if (crlDp != null) {
			CRLDistPoint crlDistPoints = CRLDistPoint.getInstance(crlDp);
			checkCRLs(certificate, certificatePath, crlDistPoints, crlState, params);
		}
		// Reached with an undefined state when the certificate has no distribution points
		// extension or those points produced no decision.
		if (crlState.isUndefined()) {
			checkCRLs(certificate, certificatePath, crlState, params);
		}
		// Neither search settled the state, so the result is marked unknown with an error stating
		// no valid CRL was found.
		if (crlState.isUndefined()) {
			crlState.increaseState(IValidationState.STATE_UNKNOWN);
			crlState.addMessage(ValidationMessage.createError(Msg
				.getString("CommonPKICRLService.ErrorNoValidCRLFound"))); //$NON-NLS-1$
		}
		return crlState;
	}

	/**
	 * Runs its checks in a fixed order and returns at the first failure: issue time, freshness,
	 * delta indicator, issuing distribution point scope, issuer selector, then signer validation,
	 * signature and unprocessed critical extensions. The certificate's own status is only looked
	 * up by checkCRL after this method leaves the request valid.
	 */
	protected void validateCRL(IX509CRL crl, IX509Certificate certificate,
		IX509CertificatePath certificatePath, IValidationParameters params,
		VSCRLRequest state) {
		Date thisUpdate = crl.getThisUpdate();
		// Compared with the current clock rather than the date to test, so a CRL issued later than
		// now is rejected.
		if (thisUpdate != null && thisUpdate.after(DateEnvironment.get().now())) {
			// CRL is in the future
			state.increaseState(IValidationState.STATE_INVALID);
			return;
		}
		// is still valid
		Date nextUpdate = crl.getNextUpdate();
		// Freshness is judged at the date to test. For example, nextUpdate at T-1 with date to
		// test T makes the CRL outdated.
		if (nextUpdate != null && params.getDateToTest().after(nextUpdate)) {
			// dateToTest is after nextUpdate
			state
				.invalidate(Msg
					.getString("CommonPKICRLService.ErrorCRLOutdated")); //$NON-NLS-1$
			return;
		}
		try {
			boolean deltaCRL = isDeltaCRL(crl);
			if (deltaCRL) {
				state
					.invalidate(Msg
						.getString("CommonPKICRLService.ErrorDeltaCRLNotSupported")); //$NON-NLS-1$
				return;
			}
		} catch (IOException e) {
			state.invalidate(CommonValidationMessages
				.ERROR_IO_EXTENSION(e, Extension.deltaCRLIndicator.getId())); //$NON-NLS-1$
			return;
		}
		try {
			ASN1Primitive derIDP = CertificateTools
				.getExtensionValue(
					crl,
					Extension.issuingDistributionPoint.getId());
			IssuingDistributionPoint idp = IssuingDistributionPoint.getInstance(derIDP);
			if (idp != null) {
				if (certificate.getType() == "AttributeCertificate"
					&& (idp.onlyContainsCACerts() || idp.onlyContainsUserCerts())) {
					state
						.invalidate(Msg
							.getString("CommonPKICRLService.ErrorIDPNoACs")); //$NON-NLS-1$
					return;
				}
				// Scope check: for a certificate that CertificateTools.isEndCA accepts, CRLs
				// limited to attribute or user certificates are rejected. For other certificates,
				// CRLs limited to attribute or CA certificates are rejected.
				if (CertificateTools.isEndCA(certificate)) {
					if (idp.onlyContainsAttributeCerts() || idp.onlyContainsUserCerts()) {
						state
							.invalidate(Msg
								.getString("CommonPKICRLService.ErrorIDPNoCAs")); //$NON-NLS-1$
						return;
					}
				} else {
					if (idp.onlyContainsAttributeCerts() || idp.onlyContainsCACerts()) {
						state
							.invalidate(Msg
								.getString("CommonPKICRLService.ErrorIDPNoEEs")); //$NON-NLS-1$
						return;
					}
				}
			}
		} catch (IOException e) {
			state
				.invalidate(CommonValidationMessages.ERROR_IO_EXTENSION(e, Extension.issuingDistributionPoint.getId())); //$NON-NLS-1$
			return;
		}
		// The selector describes the CRL's signer. Without one, no issuer can be searched, and the
		// CRL is invalid.
		IX509CertificateFilter selector = CrlTools.createIssuerSelector(crl);
		if (selector == null) {
			// no one signed
			state.increaseState(IValidationState.STATE_INVALID);
			return;
		}
		IX509PublicKeyCertificate crlIssuer = null;
		IVSCertificate certificateState = null;
		if (certificateState == null) {
			// The signer is validated with parameters derived from a copy of params: key purpose
			// CRL signing, and time set to the CRL's thisUpdate. The signer must therefore have
			// been valid when the CRL was issued.
			ValidationParameters myParams = ValidationParameters.copy(params);
			myParams.setKeyPurpose(EnumKeyPurpose.CRL_SIGNING);
			myParams.setDateToTest(crl.getThisUpdate(), true);
			// be sure that we also look into certPath if a certificate to
			// build the chain is needed.
			ICertificateProvider trusted = myParams.getTrustedCerts();
			// The certificate path is registered before the previously trusted certificates, so a
			// signer from the path being validated can be found.
			CompositeCertificateProvider newTrusted = new CompositeCertificateProvider();
			newTrusted.registerCertificateProvider(new CollectionCertificateProvider(certificatePath
				.getPath()));
			newTrusted.registerCertificateProvider(trusted);
			myParams.setTrustedCerts(newTrusted);
			certificateState = validateIssuer(selector, myParams);
			// The target is taken even from a result that is not valid, because validateIssuers
			// may return the last failing candidate. A null target comes from the default
			// undefined state.
			if (certificateState.getValidationTarget() != null) {
				crlIssuer = (IX509PublicKeyCertificate) certificateState
					.getValidationTarget()
					.getImpl();
			}
		}
		state.setCertificateState(certificateState);

		IVSSignature sigState = null;
		// Without a signer certificate, the signature state is unknown with an error. Otherwise
		// the CRL signature is verified against the signer found.
		if (crlIssuer == null) {
			// no one signed
			sigState = new VSSignature(null, IValidationState.STATE_UNKNOWN);
			((VSSignature) sigState).addMessage(ValidationMessage
				.createError(Msg
					.getString("CommonPKICRLService.ErrorSignerCertNotFound"))); //$NON-NLS-1$
		} else {
			X509SignatureValidator<IX509CRL> validator = X509SignatureValidator
				.createCRLInstance();
			sigState = validator.validate(crl, crlIssuer);
		}
		state.setSignatureState(sigState);
		// A mutable copy of the critical extension OIDs, where null counts as none. Each OID left
		// after removing the handled ones invalidates the request with its own message. For
		// example, {authorityKeyIdentifier, X} produces one message for X.
		Set<String> criticalExtensions = new HashSet<>();
		if (crl.getCriticalExtensionOIDs() != null) {
			criticalExtensions.addAll(crl.getCriticalExtensionOIDs());
		}
		// the following critical extensions will be processed above
		criticalExtensions.remove(Extension.authorityKeyIdentifier.getId());
		criticalExtensions.remove(Extension.cRLNumber.getId());
		criticalExtensions.remove(Extension.deltaCRLIndicator.getId());
		criticalExtensions.remove(Extension.issuingDistributionPoint.getId());

		if (!criticalExtensions.isEmpty()) {
			for (String extensionId : criticalExtensions) {
				state
					.invalidate(CommonValidationMessages
						.ERROR_UNPROCESSED_CRITICAL_EXTENSION(extensionId));
			}
		}
	}

	/**
	 * Delegates the full certificate validation to the validator of the current ValidationContext.
	 */
	protected IVSCertificate validateIssuer(IX509Certificate certificate,
		IValidationParameters params) {
		return ValidationContext.get().getCertificateValidator().validate(
			certificate,
			params);
	}

	protected IVSCertificate validateIssuer(IX509CertificateFilter selector,
		IValidationParameters params) {
		// Candidate signers come from the trusted certificates and then the additional
		// certificates, filtered by the CRL's issuer selector.
		final CompositeCertificateProvider certificatePool = new CompositeCertificateProvider();
		certificatePool.registerCertificateProvider(params.getTrustedCerts());
		certificatePool.registerCertificateProvider(params.getAdditionalCerts());
		Iterator<IX509Certificate> issuerCertificates = certificatePool
			.lookupCertificates(selector);
		return validateIssuers(issuerCertificates, params);
	}

	/**
	 * Returns the first candidate whose validation is valid, without validating later ones. For
	 * example, with three candidates where the second is valid, the third is never checked. If
	 * none is valid, the last result is returned. With no candidates at all, an undefined state
	 * with a null target is returned.
	 */
	protected IVSCertificate validateIssuers(
		Iterator<IX509Certificate> issuerCertificates, IValidationParameters params) {
		IVSCertificate issuerResult = null;
		while (issuerCertificates.hasNext()) {
			IX509Certificate issuerCertificate = issuerCertificates.next();
			issuerResult = validateIssuer(issuerCertificate, params);
			if (issuerResult != null && issuerResult.isValid()) {
				// the first valid result is a good result
				return issuerResult;
			}
		}
		if (issuerResult == null) {
			// no issuer certificate was validated, we return a default error
			// state here
			issuerResult = new VSCertificate((IVTCertificate) null, IValidationState.STATE_UNDEFINED);
		}
		return issuerResult;
	}

}
