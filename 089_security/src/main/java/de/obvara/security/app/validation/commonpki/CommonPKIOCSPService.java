/*
 * Checks an X.509 certificate's revocation status over OCSP. validateCertificate first evaluates
 * OCSP responses embedded in the caller's extended validation data. It contacts OCSP URLs only
 * when those give no defined result, taking them from the certificate plus an optional default URL
 * and consulting an optional response cache before each network request. Each embedded or fetched
 * response becomes one VSOCSPRequest. When verification is on, validateResponse checks the
 * response signature and validates the signer certificate for OCSP signing at producedAt.
 * checkCertificateStatus then checks freshness and dispatches on good, revoked or unknown. A good
 * status is further examined for a Common PKI CertHash positive statement and for the archive
 * cutoff.
 */
package de.obvara.security.app.validation.commonpki;

import de.obvara.security.algorithm.common.DigestAlgorithm;
import de.obvara.security.app.validation.EnumKeyPurpose;
import de.obvara.security.app.validation.IOCSPService;
import de.obvara.security.app.validation.IValidationParameters;
import de.obvara.security.app.validation.ValidationParameters;
import de.obvara.security.app.validation.X509SignatureValidator;
import de.obvara.security.app.validation.common.ValidationContext;
import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.ITrustBase;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509CertificatePath;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.TrustBaseTools;
import de.obvara.security.certificate.common.CollectionCertificateProvider;
import de.obvara.security.certificate.provider.CompositeCertificateProvider;
import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.security.certificate.provider.standard.StandardCertificateProviderTools;
import de.obvara.security.certificate.provider.standard.TrustedQESCertificateProvider;
import de.obvara.security.ocsp.IOCSPResponse;
import de.obvara.security.ocsp.IOCSPSingleResult;
import de.obvara.security.ocsp.common.OCSPResponse;
import de.obvara.security.standard.validation.CommonValidationMessages;
import de.obvara.security.standard.validation.VSOCSP;
import de.obvara.security.standard.validation.VSOCSPRequest;
import de.obvara.security.standard.validation.ValidationMessage;
import de.obvara.security.standard.validation.commonpki.OCSPDepth;
import de.obvara.security.standard.validation.ocsp.IOCSPCache;
import de.obvara.security.validation.IExtendedValidationData;
import de.obvara.security.validation.IVSCertificate;
import de.obvara.security.validation.IVSOCSP;
import de.obvara.security.validation.IVSOCSPRequest;
import de.obvara.security.validation.IVSSignature;
import de.obvara.security.validation.IValidationState;
import de.obvara.security.validation.Origin;
import de.obvara.tools.adapter.AdapterTools;
import de.obvara.tools.collection.IterableTools;
import de.obvara.tools.collection.ReverseListIterator;
import de.obvara.tools.date.DateEnvironment;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.digest.IDigester;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.stream.StreamTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.cert.X509Extension;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.net.ssl.SSLContext;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.isismtt.ocsp.CertHash;
import org.bouncycastle.asn1.ocsp.CertID;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.cert.ocsp.BasicOCSPResp;
import org.bouncycastle.cert.ocsp.CertificateID;
import org.bouncycastle.cert.ocsp.OCSPReq;
import org.bouncycastle.cert.ocsp.OCSPReqBuilder;
import org.bouncycastle.cert.ocsp.OCSPResp;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Configuration lives in plain mutable fields set through setters. Timeouts and the SSL context
 * are held by the OCSPClient and only forwarded by the matching getters and setters here.
 */
public class CommonPKIOCSPService implements IOCSPService {

	private static final Logger Log = LoggerFactory
			.getLogger(CommonPKIOCSPService.class);

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * JCA provider name used both for the digest in createCertificateID and for the content
	 * signer. If no provider is registered under it, those lookups fail with
	 * NoSuchProviderException.
	 */
	private static final String PROVIDER = "BC";

	/**
	 * A reference date: unconfirmed test dates from this date on are replaced
	 * by the current time.
	 * 
	 * Dates before this one are allowed to have wrong date indications.
	 */
	static private Date confirmedTimeRequiredSince = new GregorianCalendar(
			2017, Calendar.JANUARY, 1).getTime();

	/**
	 * The cache used to store/access cached ocsp responses.
	 */
	private IOCSPCache cache;

	/**
	 * Performs the HTTP exchange for getResponse. Its connect timeout, read timeout and SSL
	 * context are exposed through this class's delegating accessors.
	 */
	private final OCSPClient client;

	/**
	 * The certificates required to sign a request (if signing is requested).
	 */
	private IX509PublicKeyCertificate[] certsForSigning;

	/**
	 * The default OCSP URL, checked in addition to the URLs of the
	 * certificate.
	 */
	private String defaultURL;

	/**
	 * The depth of OCSP checks the service is allowed to perform.
	 */
	private OCSPDepth ocspDepth;

	/**
	 * The private key to sign requests (if signing is requested).
	 */
	private PrivateKey privateKey;

	/**
	 * JCA signature algorithm name handed to JcaContentSignerBuilder. It is read only when a
	 * signed request is built.
	 */
	private String signatureAlgorithm;

	/**
	 * Becomes true only through setRequestSignatureData, and no method sets it back to false. When
	 * true, checkOcspByURLs also builds a signed request alongside the unsigned one.
	 */
	private boolean signRequest = false;

	/**
	 * When true, each response's signature and signer certificate are checked by validateResponse
	 * before its certificate status is used.
	 */
	private boolean verifyResult = true;

	/**
	 * Whether to warn or info if no url is found.
	 */
	private boolean warnOnNoURL = true;

	/**
	 * Time between nextUpdate and producedAt [ms]. This value will only be used
	 * if nextUpdate is not present in an ocsp answer.
	 */
	private long defaultAcceptPeriod;

	public CommonPKIOCSPService() {
		super();
		client = new OCSPClient();
		// With this default, a response lacking nextUpdate is treated as fresh only until 10,000
		// ms after producedAt, as applied in checkCertificateStatus.
		defaultAcceptPeriod = 10 * 1000L;
	}

	/**
	 * Routes one single result to the handler for its status. Any status code outside good and
	 * revoked, including unrecognized ones, is handled exactly like unknown.
	 */
	protected void checkCertificate(IOCSPSingleResult singleResult,
			IOCSPResponse response, IX509CertificatePath certificatePath,
			VSOCSPRequest state, IValidationParameters parameters) {
		int status = singleResult.getStatus();
		switch (status) {
		case IOCSPSingleResult.STATUS_UNKNOWN:
			Log.debug("certificate status: unknown");
			checkCertificateUnknown(singleResult, response, certificatePath,
					state, parameters);
			break;
		case IOCSPSingleResult.STATUS_GOOD:
			Log.debug("certificate status: valid");
			checkCertificateGood(singleResult, response, certificatePath,
					state, parameters);
			break;
		case IOCSPSingleResult.STATUS_REVOKED:
			Log.debug("certificate status: revoked");
			checkCertificateRevoked(singleResult, response, certificatePath,
					state, parameters);
			break;
		default:
			Log.debug("certificate status: <unknown state>");
			checkCertificateUnknown(singleResult, response, certificatePath,
					state, parameters);
			break;
		}
	}

	/**
	 * Marks the request good and raises its state to valid before anything else, so a later
	 * warning does not undo the good status. The CertHash is looked up on the single result first
	 * and then on the whole response, where finding it only draws a warning. A digest match counts
	 * as a positive statement. Without a positive statement, an info is added and the archive
	 * cutoff is compared with the certificate's notAfter. Errors while hashing add an error
	 * message, and processing continues as if no hash were present.
	 */
	protected void checkCertificateGood(IOCSPSingleResult singleResult,
			IOCSPResponse response, IX509CertificatePath certificatePath,
			VSOCSPRequest state, IValidationParameters parameters) {
		state.setRevocationState(Msg.getString(
				"CommonPKIOCSPService.RevocationStateGood", new Object[] {}));
		state.increaseState(IValidationState.STATE_VALID);
		boolean positiveStatement = false;
		try {
			CertHash certHash = getCertHash(singleResult);
			if (certHash == null) {
				certHash = getCertHash(response);
				if (certHash != null) {
					state.addMessage(ValidationMessage.createWarning(Msg
							.getString(
									"CommonPKIOCSPService.PositiveStatementInWrongPlace",
									new Object[] {})));
				}
			}
			if (certHash != null) {
				positiveStatement = isCertHash(singleResult.getCertificate(),
						certHash);
			}
		} catch (IOException | GeneralSecurityException e) {
			// A failed hash check leaves positiveStatement false, so the no-positive-statement and
			// cutoff checks below still run.
			Log.warn(e.getMessage(), e);
			state.addMessage(ValidationMessage.createError(
					e.getLocalizedMessage(), e));
		}
		if (positiveStatement) {
			state.addMessage(ValidationMessage
					.createInfo(Msg.getString(
							"CommonPKIOCSPService.PositiveStatement",
							new Object[] {})));
			state.setPositiveStatement(true);
		} else {
			responseNoPositiveStatement(singleResult, response, certificatePath,
					state, parameters);
			// check if the cert is expired, but there are still good
			// responses available
			Date certExpiryDate = singleResult.getCertificate().getNotAfter();
			// Example: no archiveCutoff extension and a retention of 30 years gives a cutoff 30
			// years before producedAt. A certificate that expired later than that cutoff draws no
			// warning, while one that expired earlier falls past the cutoff and gets the "no
			// reliable information" warning.
			Date cutoff = getCutoff(singleResult, response, certificatePath);
			state.setArchiveCutoff(cutoff);
			if (cutoff.after(certExpiryDate)) {
				responseAfterCutoff(singleResult, response, certificatePath,
						state, parameters);
			}
		}
	}

	/**
	 * A revoked status counts only when the date to test lies strictly after the revocation time.
	 * Example: revocation at 10:00 and a test date of 09:59, or exactly 10:00, takes the else
	 * branch and is judged as good, because the certificate was still valid at that moment. Only
	 * the revoked branch records the revocation date and reason and raises the state to invalid.
	 */
	protected void checkCertificateRevoked(IOCSPSingleResult singleResult,
			IOCSPResponse response, IX509CertificatePath certificatePath,
			VSOCSPRequest state, IValidationParameters parameters) {
		Date revocationDate = singleResult.getRevocationTime();
		Date dateToTest = getDateToTest(parameters);
		if (dateToTest.after(revocationDate)) {
			state.setRevocationState(Msg.getString(
					"CommonPKIOCSPService.RevocationStateRevoked",
					new Object[] {}));
			state.setRevocationDate(revocationDate);
			int reason = singleResult.getRevocationReason();
			state.setRevocationReason(reason);
			state.increaseState(IValidationState.STATE_INVALID);
			state.addMessage(ValidationMessage.createError(Msg.getString(
					"CommonPKIOCSPService.MessageCertificateRevoked",
					new Object[] {})));
		} else {
			// revocation has happened but certificate is known valid at that
			// time
			checkCertificateGood(singleResult, response, certificatePath, state,
					parameters);
		}
	}

	/**
	 * Fetches the single result for this certificate and its issuer, then checks freshness before
	 * judging the status. The boolean tells callers whether the request state may propagate. False
	 * means the response is stale and the request was invalidated without any status check.
	 */
	protected boolean checkCertificateStatus(VSOCSPRequest state,
			IOCSPResponse response, IX509Certificate certificate,
			IX509CertificatePath certificatePath, IValidationParameters parameters) {
		state.setResult(Msg.getString("CommonPKIOCSPService.MessageSuccessful",
				new Object[] {}));
		IOCSPSingleResult singleResult = response.getSingleResult(certificate,
				certificatePath.getIssuerCertificate(certificate));
		// check freshness of the ocsp response
		Date nextUpdate = singleResult.getNextUpdate();
		// Example: no nextUpdate, producedAt 12:00:00 and the default period of 10,000 ms give an
		// effective nextUpdate of 12:00:10. A test date of 12:00:11 then makes the response too
		// old. A period of -1 skips this fallback, so a response without nextUpdate is never
		// rejected as stale.
		if (nextUpdate == null && getDefaultAcceptPeriod() > -1) {
			nextUpdate = new Date(response.getProducedAt().getTime()
					+ getDefaultAcceptPeriod());
		}
		// The reference time comes from getDateToTest, so an unconfirmed recent test date is
		// compared against the current time.
		Date referenceDate = getDateToTest(parameters);
		if (nextUpdate != null && nextUpdate.before(referenceDate)) {
			Log.debug("ocsp response too old");
			state.invalidate(ValidationMessage.createError(Msg.getString(
					"CommonPKIOCSPService.ResponseTooOld", new Object[] {})));
			return false;
		} else {
			// check certificate
			checkCertificate(singleResult, response, certificatePath, state,
					parameters);
			return true;
		}
	}

	/**
	 * Sets the revocation text and raises the state only to unknown. It adds no error message, so
	 * the request neither passes nor fails the certificate.
	 */
	protected void checkCertificateUnknown(IOCSPSingleResult singleResult,
			IOCSPResponse response, IX509CertificatePath certificatePath,
			VSOCSPRequest state, IValidationParameters parameters) {
		state.setRevocationState(Msg.getString(
				"CommonPKIOCSPService.RevocationStateUnknown", new Object[] {}));
		state.increaseState(IValidationState.STATE_UNKNOWN);
	}

	/**
	 * An empty URL list returns a state carrying only a warning or an info and no request states.
	 * A missing issuer certificate returns an error, because the CertificateID cannot be built
	 * without it. The unsigned request is always built, and the signed one only when signing is
	 * configured. The signed request is used only after a responder answers that a signature is
	 * required. Each URL produces one request state, added in URL order.
	 */
	protected VSOCSP checkOcspByURLs(List<String> urls,
			IX509Certificate certificate, IX509CertificatePath certificatePath,
			IValidationParameters parameters) {
		VSOCSP state = new VSOCSP();
		if (urls.size() == 0) {
			String msgTxt = Msg.getString("CommonPKIOCSPService."
					+ "WarningNoOCSPURLFound", new Object[] {});
			if (isWarnOnNoURL()) {
				state.addMessage(ValidationMessage.createWarning(msgTxt));
			} else {
				state.addMessage(ValidationMessage.createInfo(msgTxt));
			}
			return state;
		}
		IX509PublicKeyCertificate issuerCertificate = null;
		if (certificatePath != null) {
			issuerCertificate = certificatePath.getIssuerCertificate(certificate);
		}
		if (issuerCertificate == null) {
			Log.debug("issuer certificate not available for OCSP request generation");
			state.addMessage(ValidationMessage.createError(Msg.getString(
					"CommonPKIOCSPService.IssuerCertificateNotAvailable",
					new Object[] {})));
			return state;
		}
		OCSPReq req;
		OCSPReq signedReq = null;
		try {
			req = createRequest(certificate, issuerCertificate, false);
			if (isSignRequest()) {
				signedReq = createRequest(certificate, issuerCertificate, true);
			}
		} catch (NoSuchProviderException e) {
			Log.debug(e.getMessage(), e);
			// Request construction failures end the whole check at once, so no URL is contacted.
			state.addMessage(CommonValidationMessages.ERROR_CERTIFICATE(e));
			return state;
		} catch (OCSPException e) {
			Log.debug(e.getMessage(), e);
			state.addMessage(CommonValidationMessages.ERROR_CERTIFICATE(e));
			return state;
		}
		for (String url : urls) {
			// Each URL starts from a valid state. Failures found later lower it or invalidate it.
			VSOCSPRequest requestState = new VSOCSPRequest(IValidationState.STATE_VALID);
			requestState.setOrigin(Origin.url(url));
			// Stays SUCCESSFUL for a cache hit, so a cached response is treated like a freshly
			// fetched successful one.
			int status = OCSPResp.SUCCESSFUL;
			BasicOCSPResp basicResp = null;
			// A cache hit is keyed by certificate, issuer, URL and test date, and skips the
			// network entirely.
			if (getCache() != null) {
				basicResp = getCache().lookupResponse(certificate,
						issuerCertificate, url, getDateToTest(parameters));
			}
			if (basicResp == null) {
				OCSPResp resp = getResponse(req, url, requestState);
				// Retries the same URL once with the signed request. The second answer replaces
				// the first and is judged by checkResponseStatus like any other.
				if (resp != null
						&& resp.getStatus() == OCSPResp.SIG_REQUIRED) {
					Log.debug("signature required, resending signed request");
					resp = getResponse(signedReq, url, requestState);
				}
				if (checkResponseStatus(requestState, resp)) {
					try {
						basicResp = (BasicOCSPResp) resp.getResponseObject();
					} catch (org.bouncycastle.cert.ocsp.OCSPException e) {
						requestState.invalidate(CommonValidationMessages
								.ERROR_CERTIFICATE(e));
					}
					status = resp.getStatus();
					// Only successful responses are stored in the cache. A response whose body
					// failed to parse reaches here with basicResp still null.
					if (getCache() != null
							&& status == OCSPResp.SUCCESSFUL) {
						getCache().cacheResponse(certificate, issuerCertificate,
								url, basicResp);
					}
				}
			}
			// Decides whether this request's outcome counts. When false, its severity is lowered
			// to info at the end of the loop, so it is reported without deciding the result.
			boolean propagateState = false;
			if (basicResp == null) {
				// cannot fetch response, if unauthorized keep the state,
				// else mark the request as failed
				if (status == OCSPResp.UNAUTHORIZED) {
					propagateState = true;
				} else {
					propagateState = false;
				}
			} else {
				OCSPResponse ocspResponse = new OCSPResponse(basicResp);
				requestState.setResponse(ocspResponse);
				// The stages run in order with short-circuiting: prior validity, then signature
				// and signer verification, then freshness and status. If verification fails,
				// checkCertificateStatus is never called, and the request records no revocation
				// state.
				if (ocspResponse.hasStatusOfCertificate(certificate,
						issuerCertificate)) {
					propagateState = requestState.isValid();
					if (isVerifyResult()) {
						validateResponse(certificate, certificatePath,
								ocspResponse, requestState, parameters);
						propagateState = propagateState && requestState.isValid();
					}
					propagateState = propagateState
							&& checkCertificateStatus(requestState,
									ocspResponse, certificate, certificatePath,
									parameters);
				} else if (status != OCSPResp.SUCCESSFUL) {
					checkCertificateStatus(requestState, ocspResponse,
							certificate, certificatePath, parameters);
				}
			}
			if (!propagateState) {
				requestState.setSeverity(IValidationState.SEVERITY_INFO);
			}
			state.addRequestState(requestState);
		}
		return state;
	}

	/**
	 * Uses only responses the caller supplied in the extended validation data and returns an empty
	 * state when there is none. Responses without a single result for this certificate and issuer
	 * are skipped. Each remaining one becomes a request state of embedded origin and passes
	 * through the same verify-then-status sequence as fetched responses. Without a certificate
	 * path the issuer is null and is passed on as is.
	 */
	protected VSOCSP checkOcspByValidationData(IX509Certificate certificate,
			IX509CertificatePath certificatePath, IValidationParameters parameters) {
		VSOCSP state = new VSOCSP();
		IExtendedValidationData validationData = parameters
				.getExtendedValidationData();
		if (validationData == null) {
			return state;
		}
		IX509PublicKeyCertificate issuer;
		if (certificatePath == null) {
			issuer = null;
		} else {
			issuer = certificatePath.getIssuerCertificate(certificate);
		}
		// The lambda below may capture only effectively final locals, and issuer is assigned in
		// two branches, so it is copied into a final variable.
		final IX509PublicKeyCertificate issuerCertificate = issuer;
		validationData.getOCSPResponses().forEach(response -> {
			IOCSPSingleResult singleResult = response.getSingleResult(
					certificate, issuerCertificate);
			if (singleResult == null) {
				// Returning from the lambda skips only this response. The forEach continues with
				// the next one.
				return; // continue
			}
			VSOCSPRequest requestState = new VSOCSPRequest(response, IValidationState.STATE_VALID);
			requestState.setOrigin(Origin.embedded());
			boolean propagateState = true;
			if (isVerifyResult()) {
				validateResponse(certificate, certificatePath, response,
						requestState, parameters);
				if (!requestState.isValid()) {
					propagateState = false;
				}
			}
			propagateState = propagateState
					&& checkCertificateStatus(requestState, response,
							certificate, certificatePath, parameters);
			if (!propagateState) {
				requestState.setSeverity(IValidationState.SEVERITY_INFO);
			}
			state.addRequestState(requestState);
		});
		return state;
	}

	/**
	 * Only SUCCESSFUL returns true, and it merely sets the result text. Every other protocol
	 * status, and a null response from a failed exchange, raises the state to unknown and returns
	 * false. UNAUTHORIZED additionally carries a warning that no reliable information is
	 * available. The caller then leaves basicResp null and does not cache anything.
	 */
	protected boolean checkResponseStatus(VSOCSPRequest state, OCSPResp response) {
		if (response == null) {
			Log.warn("response status unknown");
			state.increaseState(IValidationState.STATE_UNKNOWN);
			return false;
		}
		int status = response.getStatus();
		switch (status) {
		case OCSPResp.SUCCESSFUL:
			Log.debug("response status: " + status + " (successful)");
			state.setResult(Msg.getString(
					"CommonPKIOCSPService.MessageSuccessful", new Object[] {}));
			return true;
		case OCSPResp.MALFORMED_REQUEST:
			Log.warn("response status: " + status + " (malformed request)");
			state.setResult(Msg.getString(
					"CommonPKIOCSPService.MessageMalformedRequest",
					new Object[] {}));
			state.increaseState(IValidationState.STATE_UNKNOWN);
			break;
		case OCSPResp.INTERNAL_ERROR:
			Log.warn("response status: " + status + " (internal error)");
			state.setResult(Msg.getString(
					"CommonPKIOCSPService.MessageInternalError",
					new Object[] {}));
			state.increaseState(IValidationState.STATE_UNKNOWN);
			break;
		case OCSPResp.TRY_LATER:
			Log.warn("response status: " + status + " (try later)");
			state.setResult(Msg.getString(
					"CommonPKIOCSPService.MessageTryLater", new Object[] {}));
			state.increaseState(IValidationState.STATE_UNKNOWN);
			break;
		case OCSPResp.SIG_REQUIRED:
			Log.warn("response status: " + status + " (sig required)");
			state.setResult(Msg.getString(
					"CommonPKIOCSPService.MessageSignatureRequired",
					new Object[] {}));
			state.increaseState(IValidationState.STATE_UNKNOWN);
			break;
		case OCSPResp.UNAUTHORIZED:
			Log.warn("response status: " + status + " (unauthorized)");
			state.setResult(Msg.getString(
					"CommonPKIOCSPService.MessageUnauthorized", new Object[] {}));
			state.addMessage(ValidationMessage.createWarning(Msg.getString(
					"CommonPKIOCSPService.NoReliableInformation",
					new Object[] {})));
			state.increaseState(IValidationState.STATE_UNKNOWN);
			break;
		default:
			Log.warn("response status unknown");
			state.setResult(Msg.getString(
					"CommonPKIOCSPService.MessageUnknown", new Object[] {}));
			state.increaseState(IValidationState.STATE_UNKNOWN);
			break;
		}
		return false;
	}

	/**
	 * Builds the OCSP CertID by hand with SHA-1 from the BC provider. It hashes the issuer's
	 * encoded subject name, hashes the issuer key data taken from OCSPResponse.getDigesterData,
	 * and adds the certificate's serial number. NoSuchAlgorithmException and IOException are
	 * wrapped in OCSPException, while NoSuchProviderException passes through to the caller.
	 */
	protected CertificateID createCertificateID(IX509Certificate certificate,
			IX509PublicKeyCertificate issuerCertificate) throws NoSuchProviderException,
			OCSPException {
		String hashAlgorithmOID = CertificateID.HASH_SHA1.getAlgorithm().getId();
		String provider = PROVIDER;
		try {
			MessageDigest digest = MessageDigest.getInstance(hashAlgorithmOID,
					provider);
			AlgorithmIdentifier hashAlg = new AlgorithmIdentifier(
					new ASN1ObjectIdentifier(hashAlgorithmOID),
					DERNull.INSTANCE);
			digest.update(issuerCertificate.getSubjectX500Principal()
					.getEncoded());
			// digest() resets the MessageDigest, so the key hash below is computed independently
			// of the name hash even though the same instance is reused.
			ASN1OctetString issuerNameHash = new DEROctetString(
					digest.digest());
			PublicKey issuerKey = issuerCertificate.getPublicKey();
			byte[] issuerKeyEncoded = OCSPResponse.getDigesterData(issuerKey);
			digest.update(issuerKeyEncoded);
			ASN1OctetString issuerKeyHash = new DEROctetString(
					digest.digest());
			ASN1Integer serialNumber = new ASN1Integer(
					certificate.getSerialNumber());
			CertID certId = new CertID(hashAlg, issuerNameHash, issuerKeyHash,
					serialNumber);
			return new CertificateID(certId);
		} catch (NoSuchAlgorithmException e) {
			throw new OCSPException("problem creating ID: " + e, e);
		} catch (IOException e) {
			throw new OCSPException("problem creating ID: " + e, e);
		}
	}

	/**
	 * Relies on signatureAlgorithm and privateKey from setRequestSignatureData. It is reached only
	 * for signed requests.
	 */
	protected ContentSigner createContentSigner()
			throws OperatorCreationException {
		JcaContentSignerBuilder builder = new JcaContentSignerBuilder(
				signatureAlgorithm);
		builder.setProvider(PROVIDER);
		return builder.build(privateKey);
	}

	/**
	 * Creates a request with exactly one entry, for this certificate. When signing, the requestor
	 * name is the subject of the first certificate in certsForSigning, and the whole array is
	 * attached to the request. Any library failure is rethrown as OCSPException with an empty
	 * message and the cause kept.
	 */
	protected OCSPReq createRequest(IX509Certificate certificate,
			IX509PublicKeyCertificate issuerCertificate, boolean sign)
			throws NoSuchProviderException, OCSPException {
		OCSPReqBuilder reqGen = new OCSPReqBuilder();
		CertificateID certificateID = createCertificateID(certificate, issuerCertificate);
		reqGen.addRequest(certificateID);
		try {
			if (sign) {
				X500Name requestorName = X500Name
						.getInstance(certsForSigning[0]
								.getSubjectX500Principal().getEncoded());
				reqGen.setRequestorName(requestorName);

				ContentSigner contentSigner = createContentSigner();
				return reqGen.build(contentSigner,
						CertificateTools.toCertificateHolders(certsForSigning));
			} else {
				return reqGen.build();
			}
		} catch (org.bouncycastle.cert.ocsp.OCSPException
				| CertificateException | OperatorCreationException
				| IllegalArgumentException | IOException e) {
			throw new OCSPException("", e);
		}
	}

	public IOCSPCache getCache() {
		return cache;
	}

	/**
	 * Works on both a single result and a whole response, since both are searched for the
	 * CertHash. Callers treat a null return as meaning no CertHash is present.
	 */
	protected CertHash getCertHash(X509Extension extensionSupport)
			throws IOException {
		// Common PKI CertHash extension
		ASN1Primitive derCertHash = CertificateTools.getExtensionValue(
				extensionSupport, "1.3.36.8.3.13");
		return CertHash.getInstance(derCertHash);
	}

	/**
	 * @return Returns the connectTimeout [ms]
	 */
	public int getConnectTimeout() {
		return client.getConnectTimeout();
	}

	/**
	 * An explicit archive cutoff wins, first from the single result and then from the response.
	 * Otherwise the cutoff is estimated as producedAt minus the retention period in years.
	 * Example: with a retention of 0, the cutoff equals producedAt. Any certificate that expired
	 * before the response was produced then triggers the warning in checkCertificateGood.
	 */
	protected Date getCutoff(IOCSPSingleResult singleResult,
			IOCSPResponse response, IX509CertificatePath certificatePath) {
		// use provided archive cutoff
		Date cutoff = singleResult.getArchiveCutoff();
		if (cutoff == null) {
			cutoff = response.getArchiveCutoff();
		}
		if (cutoff != null) {
			return cutoff;
		}
		// or calculate/estimate
		int retentionPeriod = getRetentionPeriod(certificatePath);
		GregorianCalendar producedAt = new GregorianCalendar();
		producedAt.setTime(response.getProducedAt());
		producedAt.add(Calendar.YEAR, -retentionPeriod);
		return producedAt.getTime(); // date calculated from producedAt and
										// retentionPeriod
	}

	/**
	 * A confirmed date is always used as given. An unconfirmed date is replaced by the current
	 * time when it is on or after confirmedTimeRequiredSince, and only earlier unconfirmed dates
	 * pass through unchanged. Example: an unconfirmed date one day after the reference date yields
	 * the current time instead.
	 */
	protected Date getDateToTest(IValidationParameters parameters) {
		Date dateToTest = parameters.getDateToTest();
		// unconfirmed dates from the reference date on are replaced by the
		// current time
		if (!parameters.isConfirmedDate()
				&& !dateToTest.before(confirmedTimeRequiredSince)) {
			return DateEnvironment.get().now();
		}
		return dateToTest;
	}

	/**
	 * Time between nextUpdate and producedAt [ms]. This value will only be used
	 * within the acceptablilty check if nextUpdate is not present in an ocsp
	 * answer. If the value -1 is set the default check will be completly
	 * skipped.
	 * 
	 * @return the defaultOcspResponseAcceptability
	 */
	public long getDefaultAcceptPeriod() {
		return defaultAcceptPeriod;
	}

	public String getDefaultURL() {
		return defaultURL;
	}

	/**
	 * Joins the HTTP reason phrase with the error body in parentheses. Example: reason "Bad
	 * Request" with body "x" gives "Bad Request(x)". Without an error stream only the reason is
	 * returned, or "" if there is none. Read failures are ignored, and the stream is closed in
	 * every case. The body is decoded with the platform default charset.
	 */
	protected String getErrorMessage(HttpURLConnection con) {
		String responseMsg = null;
		try {
			responseMsg = con.getResponseMessage();
		} catch (IOException e) {
			// silently drop
		}
		if (responseMsg == null) {
			responseMsg = "";
		}
		InputStream in = con.getErrorStream();
		if (in == null) {
			return responseMsg;
		}
		StringWriter w = new StringWriter();
		try {
			InputStreamReader r = new InputStreamReader(in);
			for (int i = r.read(); i != -1; i = r.read()) {
				w.write(i);
			}
		} catch (IOException e) {
			// just drop
		} finally {
			StreamTools.close(in);
		}
		responseMsg += "(" + w.toString() + ")";
		return responseMsg;
	}

	/**
	 * @return the ocspDepth
	 */
	public OCSPDepth getOcspDepth() {
		return ocspDepth;
	}

	/**
	 * @return Returns the readTimeout [ms]
	 */
	public int getReadTimeout() {
		return client.getReadTimeout();
	}

	/**
	 * Send the <code>request</code> to <code>url</code> and return the ocsp
	 * response.
	 * 
	 * @param request
	 *            The request to send.
	 * @param url
	 *            The url to send the request to.
	 * @param state
	 *            The state of the current ocsp request. Failures are recorded
	 *            within the state.
	 * @return The ocsp response or <code>null</code> if an error occured.
	 */
	private OCSPResp getResponse(OCSPReq request, String url,
			VSOCSPRequest state) {
		// Returns null in two cases: when the client throws, which also adds a warning with the
		// exception text, and when it returns nothing. Both cases raise the state to unknown, so
		// the caller needs no separate error handling.
		try {
			OCSPResp responseData = client.sendRequest(request, url);
			if (responseData != null) {
				return responseData;
			}
		} catch (OCSPException e) {
			state.addMessage(ValidationMessage.createWarning(e.getMessage()));
		}
		state.increaseState(IValidationState.STATE_UNKNOWN);
		return null;
	}

	/**
	 * Yields the number of years that getCutoff subtracts from producedAt. Only a trust base of
	 * type "DE/accredited" returns 30. A missing trust base, or any other type, returns 0.
	 */
	protected int getRetentionPeriod(IX509CertificatePath path) {
		ITrustBase trustBase = getTrustBase(path);
		String type = null;
		if (trustBase != null) {
			type = trustBase.getType();
		}
		if ("DE/accredited".equals(type)) {
			return 30;
		}
		if ("DE/accredited".equals(type)) {
			return 5;
		}
		return 0;
	}

	public SSLContext getSslContext() {
		return client.getSslContext();
	}

	/**
	 * Walks the path in reverse and looks each certificate up in the trusted QES provider. The
	 * last match wins, which is the matching entry nearest the start of path.getPath(). It returns
	 * null when nothing matches. The path must not be null, since it is dereferenced directly.
	 */
	protected ITrustBase getTrustBase(IX509CertificatePath path) {
		IX509Certificate qcRoot = null;
		for (IX509Certificate currentCertificate : IterableTools
				.in(new ReverseListIterator<IX509Certificate>(path.getPath())) ) {
			IX509Certificate trustedEntry = StandardCertificateProviderTools
					.lookupStoredCertificate(
							TrustedQESCertificateProvider.get(),
							currentCertificate);
			if (trustedEntry != null) {
				qcRoot = trustedEntry;
			}
		}
		if (qcRoot == null) {
			return null;
		}
		return TrustBaseTools.getTrustBase(qcRoot);
	}

	/**
	 * Looks up the CertHash in the same order as checkCertificateGood, first the single result and
	 * then the response, but it adds no state messages. It returns false when no hash is found and
	 * also when IO or security exceptions occur, which are only logged.
	 */
	public boolean hasPositiveStatement(IOCSPSingleResult singleResult,
			IOCSPResponse response) {
		try {
			CertHash certHash = getCertHash(singleResult);
			if (certHash == null) {
				certHash = getCertHash(response);
				if (certHash == null) {
					return false;
				}
			}
			String algOID = certHash.getHashAlgorithm().getAlgorithm().getId();
			DigestAlgorithm algorithm = DigestAlgorithm
					.lookupAlgorithmCanonical(algOID);
			IDigest referenceDigest = DigestTools.createDigest(
					algorithm.getName(), certHash.getCertificateHash());
			IDigester digester = DigestTools.createDigester(algorithm.getName());
			IDigest certDigest = digester.digest(singleResult.getCertificate()
					.getEncoded());
			return referenceDigest.equals(certDigest);
		} catch (IOException e) {
			Log.warn(e.getMessage(), e);
		} catch (GeneralSecurityException e) {
			Log.warn(e.getMessage(), e);
		}
		return false;
	}

	/**
	 * Resolves the digest algorithm from the CertHash OID and throws NoSuchAlgorithmException for
	 * an unknown OID. It then compares the stored hash with a digest of the full encoded
	 * certificate, so any difference in the encoding gives false.
	 */
	protected boolean isCertHash(IX509Certificate certificate, CertHash certHash)
			throws GeneralSecurityException {
		String algOID = certHash.getHashAlgorithm().getAlgorithm().getId();
		DigestAlgorithm algorithm = DigestAlgorithm.lookupAlgorithmCanonical(algOID);
		if( algorithm == null) {
			throw new NoSuchAlgorithmException(algOID);
		}
		IDigest referenceDigest = DigestTools.createDigest(
				algorithm.getName(), certHash.getCertificateHash());
		IDigester digester = DigestTools.createDigester(algorithm.getName());
		IDigest certDigest = digester.digest(certificate.getEncoded());
		return referenceDigest.equals(certDigest);
	}

	public boolean isSignRequest() {
		return signRequest;
	}

	public boolean isVerifyResult() {
		return verifyResult;
	}

	/**
	 * True if a warning will be generated if no OCSP URL could be found in the
	 * certificate itself.
	 * 
	 * Default is true. If it is set to false, an info will be generated
	 * instead.
	 * 
	 * @return Returns the warnOnNoURL.
	 */
	public boolean isWarnOnNoURL() {
		return warnOnNoURL;
	}

	/**
	 * The default reaction is a single warning that no reliable information is available. The
	 * method is protected, so subclasses can replace this reaction.
	 */
	protected void responseAfterCutoff(IOCSPSingleResult singleResult,
			IOCSPResponse response, IX509CertificatePath certificatePath,
			VSOCSPRequest state, IValidationParameters parameters) {
		state.addMessage(ValidationMessage.createWarning(Msg.getString(
				"CommonPKIOCSPService.NoReliableInformation", new Object[] {})));
	}

	/**
	 * Adds an info that the response carries no positive statement. It runs for every good status
	 * whose CertHash is absent or does not match.
	 */
	protected void responseNoPositiveStatement(IOCSPSingleResult singleResult,
			IOCSPResponse response, IX509CertificatePath certificatePath,
			VSOCSPRequest state, IValidationParameters parameters) {
		state.addMessage(ValidationMessage.createInfo(Msg.getString(
				"CommonPKIOCSPService.NoPositiveStatement", new Object[] {})));
	}

	public void setCache(IOCSPCache cache) {
		this.cache = cache;
	}

	/**
	 * Set the connection timeout.
	 * 
	 * @param connectTimeout
	 *            The connectTimeout to set. [ms]
	 */
	public void setConnectTimeout(int connectTimeout) {
		client.setConnectTimeout(connectTimeout);
	}

	/**
	 * 
	 * Time between nextUpdate and producedAt [ms]. This value will only be used
	 * within the acceptablilty check if nextUpdate is not present in an ocsp
	 * answer. If the value -1 is set the default check will be completly
	 * skipped.
	 * 
	 * @param defaultOcspResponseAcceptability
	 *            the defaultDefaultOcspResponseAcceptability to set
	 */
	public void setDefaultAcceptPeriod(long defaultOcspResponseAcceptability) {
		this.defaultAcceptPeriod = defaultOcspResponseAcceptability;
	}

	public void setDefaultURL(String defaultURL) {
		this.defaultURL = defaultURL;
	}

	/**
	 * @param ocspDepth
	 *            the ocspDepth to set
	 */
	public void setOcspDepth(OCSPDepth ocspDepth) {
		this.ocspDepth = ocspDepth;
	}

	/**
	 * Set the read timeout, in milliseconds.
	 * 
	 * @param readTimeout
	 *            The readTimeout to set. [ms]
	 */
	public void setReadTimeout(int readTimeout) {
		client.setReadTimeout(readTimeout);
	}

	/**
	 * Turns signing on for good. certs[0] must be the requestor's own certificate, because
	 * createRequest takes the requestor name from its subject.
	 */
	public void setRequestSignatureData(String signatureAlgorithm,
			PrivateKey privateKey, IX509PublicKeyCertificate[] certs) {
		this.signatureAlgorithm = signatureAlgorithm;
		this.privateKey = privateKey;
		this.certsForSigning = certs;
		signRequest = true;
	}

	public void setSslContext(SSLContext sslContext) {
		client.setSslContext(sslContext);
	}

	public void setVerifyResult(boolean verify) {
		this.verifyResult = verify;
	}

	/**
	 * Sets whether a warning will be generated if no OCSP URL could be found in
	 * the certificate itself.
	 * 
	 * Default is true. If it is set to false, an info will be generated
	 * instead.
	 * 
	 * @param warnOnNoURL
	 *            The warnOnNoURL to set.
	 */
	public void setWarnOnNoURL(boolean warnOnNoURL) {
		this.warnOnNoURL = warnOnNoURL;
	}

	/**
	 * With depth EE_ONLY or EE_CHAIN, any validation depth above 1 returns an undefined state
	 * without an OCSP check. EE_ONLY also skips certificates that are not end-user certificates.
	 * If that test throws IOException, the check proceeds anyway. A null depth setting imposes no
	 * limit. A defined result from embedded responses is returned immediately, so no URL is
	 * contacted.
	 */
	@Override
	public IVSOCSP validateCertificate(IX509Certificate certificate,
			IX509CertificatePath certificatePath, IValidationParameters params) {
		if (getOcspDepth() == OCSPDepth.EE_ONLY
				|| getOcspDepth() == OCSPDepth.EE_CHAIN) {
			if (params.getDepth() > 1) {
				return new VSOCSP(IValidationState.STATE_UNDEFINED);
			}
			if (getOcspDepth() == OCSPDepth.EE_ONLY) {
				try {
					if (!CertificateTools.isEndUserCertificate(certificate)) {
						return new VSOCSP(IValidationState.STATE_UNDEFINED);
					}
				} catch (IOException e) {
				}
			}
		}
		try {
			VSOCSP result = checkOcspByValidationData(certificate,
					certificatePath, params);
			if (!result.isUndefined()) {
				return result;
			}
			// The embedded request states are kept so they are still reported, appended after the
			// URL results, when the final result comes from the URLs.
			List<IVSOCSPRequest> localRequestStates = result.getRequestStates();
			List<String> urls = CertificateTools.getOcspURLs(certificate);
			if (urls == null) {
				urls = new ArrayList<>();
			}
			// add default url as a fallback
			List<String> urlsToCheck = new ArrayList<>(urls);
			if (getDefaultURL() != null) {
				urlsToCheck.add(getDefaultURL());
			}
			result = checkOcspByURLs(urlsToCheck, certificate, certificatePath,
					params);
			// Reached, for example, when no URL exists, or when every request was lowered to info
			// severity. The result then becomes unknown with an explanatory info.
			if (result.isUndefined()) {
				result.increaseState(IValidationState.STATE_UNKNOWN);
				result.addMessage(ValidationMessage.createInfo(Msg.getString(
						"CommonPKIOCSPService.ErrorNoValidOCSPResponse",
						new Object[] {})));
			}
			if (localRequestStates != null) {
				for (IVSOCSPRequest localRequestState : localRequestStates) {
					result.addRequestState(localRequestState);
				}
			}
			return result;
		} catch (IOException e) {
			VSOCSP state = new VSOCSP(IValidationState.STATE_UNKNOWN);
			state.addMessage(ValidationMessage.createError(
					e.getLocalizedMessage(), e));
			return state;
		}
	}

	/**
	 * Requires a non-empty signature. The candidate signers are the certificates embedded in the
	 * response. If there are none, the issuer plus any extended-validation certificates are used
	 * instead. The first candidate whose signature check is valid becomes the signer. The signer
	 * is then fully validated with copied parameters, and unknown critical extensions invalidate
	 * the request. Each failing step invalidates the state and returns early.
	 */
	protected void validateResponse(IX509Certificate certificate,
			IX509CertificatePath certificatePath, IOCSPResponse ocspResponse,
			VSOCSPRequest state, IValidationParameters parameters) {
		// check the signature of the OCSP response
		byte[] signature = ocspResponse.getSignature();
		if (signature == null || signature.length == 0) {
			Log.debug("ocsp response signature missing");
			state.invalidate(ValidationMessage.createError(Msg.getString(
					"CommonPKIOCSPService.ResponseSignatureMissing",
					new Object[] {})));
			return;
		}
		// Collect all certificates (if contained in response...)
		List<IX509PublicKeyCertificate> ocspCertificates = null;
		try {
			IX509PublicKeyCertificate[] ocspCertificateArray = ocspResponse
					.getCertificates();
			if (ocspCertificateArray != null && ocspCertificateArray.length > 0) {
				ocspCertificates = Arrays.asList(ocspCertificateArray);
			}
		} catch (CertificateException e) {
			Log.warn(e.getMessage(), e);
			state.invalidate(CommonValidationMessages.ERROR_CERTIFICATE(e));
			return;
		} catch (IOException e) {
			Log.warn(e.getMessage(), e);
			state.invalidate(CommonValidationMessages.ERROR_CERTIFICATE(e));
			return;
		}
		if (ocspCertificates == null) {
			ocspCertificates = new ArrayList<>();
			IX509PublicKeyCertificate issuerCert = certificatePath
					.getIssuerCertificate(certificate);
			if (issuerCert != null) {
				ocspCertificates.add(issuerCert);
			}
			IExtendedValidationData validationData = parameters
					.getExtendedValidationData();
			if (validationData != null) {
				ocspCertificates.addAll(validationData.getCertificates()
						.toList());
			}
		}
		if (ocspCertificates.isEmpty()) {
			Log.debug("ocsp response certificate missing");
			state.invalidate(ValidationMessage.createError(Msg.getString(
					"CommonPKIOCSPService.ResponseCertificatesMissing",
					new Object[] {})));
			return;
		}
		X509SignatureValidator<BasicOCSPResp> sigValidator = X509SignatureValidator
				.createOCSPInstance();
		IX509PublicKeyCertificate signerCertificate = null;
		IVSSignature sigState = null;
		// Candidates are tried in list order, so an embedded certificate, or else the issuer, is
		// preferred when several would verify.
		for (IX509PublicKeyCertificate currentCert : ocspCertificates) {
			BasicOCSPResp basicResp = AdapterTools.getAdapter(
					ocspResponse, BasicOCSPResp.class, null);
			IVSSignature currentSigState = sigValidator.validate(basicResp,
					currentCert);
			if (currentSigState.isValid()) {
				signerCertificate = currentCert;
				sigState = currentSigState;
				break;
			}
		}
		if (signerCertificate == null) {
			Log.debug("ocsp response signer certificate missing");
			state.invalidate(ValidationMessage.createError(Msg.getString(
					"CommonPKIOCSPService.ResponseCertificatesMissing",
					new Object[] {})));
			return;
		}
		if (sigState != null) {
			state.setSignatureState(sigState);
		}

		// create a provider with all additional certificates
		List<IX509PublicKeyCertificate> additionalCertificates = new ArrayList<>(
				ocspCertificates);
		// The signer is removed so that only the other candidates serve as additional certificates
		// for building its chain.
		additionalCertificates.remove(signerCertificate);
		// evaluate signer cert
		Date producedAt = ocspResponse.getProducedAt();
		// The copy keeps the caller's parameters untouched. The signer is checked for the
		// OCSP-signing purpose at producedAt, not at the caller's date to test.
		ValidationParameters myParams = ValidationParameters.copy(parameters);
		myParams.setKeyPurpose(EnumKeyPurpose.OCSP_SIGNING);
		myParams.setDateToTest(producedAt, true);
		ICertificateProvider trusted = myParams.getTrustedCerts();
		CompositeCertificateProvider newTrusted = new CompositeCertificateProvider();
		// The certificates of the path under validation are registered as trusted alongside the
		// original trusted provider. This lets the signer chain to, for example, the CA that
		// issued the checked certificate.
		newTrusted.registerCertificateProvider(new CollectionCertificateProvider(
				certificatePath.getPath()));
		newTrusted.registerCertificateProvider(trusted);
		myParams.setTrustedCerts(newTrusted);

		CompositeCertificateProvider newAdditional = new CompositeCertificateProvider();
		newAdditional
				.registerCertificateProvider(new CollectionCertificateProvider(
						additionalCertificates));
		newAdditional.registerCertificateProvider(myParams
				.getAdditionalCerts());
		myParams.setAdditionalCerts(newAdditional);

		// validate the signer certificate of the ocsp response
		IVSCertificate certificateState = ValidationContext.get()
				.getCertificateValidator()
				.validate(signerCertificate, myParams);
		if (certificateState != null) {
			state.setCertificateState(certificateState);
		}
		// check for critical extensions that are not processed
		Set<String> criticalExtensions = new HashSet<>();
		if (ocspResponse.getCriticalExtensionOIDs() != null) {
			criticalExtensions.addAll(ocspResponse.getCriticalExtensionOIDs());
		}
		// ignore archive cutoff and CertHash, which are processed here
		criticalExtensions.remove("1.3.6.1.5.5.7.48.1.6");
		criticalExtensions.remove("1.3.36.8.3.13");
		if (!criticalExtensions.isEmpty()) {
			for (String extensionId : criticalExtensions) {
				Log.debug("ocsp response contains unkown critical extensions");
				state.invalidate(CommonValidationMessages
						.ERROR_UNPROCESSED_CRITICAL_EXTENSION(extensionId));
			}
		}
	}
}
