/*
 * Checks a certificate's revocation status over OCSP for one validation run. It first uses
 * responses embedded in the validation parameters, then sends requests to the certificate's OCSP
 * URLs plus an optional default URL. validateCertificate drives both strategies: each response
 * becomes a VSOCSPRequest collected in a VSOCSP, is optionally signature-checked by
 * validateResponse, and is then judged by checkCertificateStatus, which dispatches on the
 * single-result status to the good, revoked and unknown handlers. Outgoing requests are built from
 * a SHA-1 certificate ID and a random nonce, and are signed with the data given to
 * setRequestSignatureData when needed. Fetched responses can be looked up in and stored into an
 * optional cache, and the transport settings live in one shared OCSPClient.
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
import de.obvara.security.validation.Origin;
import de.obvara.tools.adapter.AdapterTools;
import de.obvara.tools.collection.IterableTools;
import de.obvara.tools.collection.ReverseListIterator;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.stream.StreamTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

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
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Extension;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import javax.net.ssl.SSLContext;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.isismtt.ocsp.CertHash;
import org.bouncycastle.asn1.ocsp.CertID;
import org.bouncycastle.asn1.ocsp.OCSPObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.Extensions;
import org.bouncycastle.cert.ocsp.BasicOCSPResp;
import org.bouncycastle.cert.ocsp.CertificateID;
import org.bouncycastle.cert.ocsp.OCSPReq;
import org.bouncycastle.cert.ocsp.OCSPReqBuilder;
import org.bouncycastle.cert.ocsp.OCSPResp;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * Protected check and hook methods let a subclass change single steps, such as the messages added
 * by responseNoPositiveStatement and responseAfterCutoff, without redoing the request flow in
 * checkOcspByURLs or checkOcspByValidationData.
 */
public class CommonPKIOCSPService implements IOCSPService {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * JCA provider name used both for the SHA-1 digester in createCertificateID and for the
	 * content signer in createContentSigner; a provider must be registered under this name or both
	 * steps fail.
	 */
	private static final String PROVIDER = "BC";

	private static final ILogger Log = PACKAGE.Log;

	/**
	 * Optional response cache; when it is null, every URL check sends a request and nothing is
	 * stored.
	 */
	private IOCSPCache cache;

	/**
	 * Certificates attached to a signed request; the subject of the first entry becomes the
	 * requestor name, so the array needs at least one entry before a signed request is built.
	 */
	private IX509PublicKeyCertificate[] certsForSigning;

	/**
	 * Extra responder URL appended after the URLs taken from the certificate, so it is always
	 * tried last; null means no extra URL.
	 */
	private String defaultURL;

	/**
	 * Limits which certificates are checked at all; null, or any value other than EE_ONLY and
	 * EE_CHAIN, lets every certificate through to the OCSP check.
	 */
	private OCSPDepth ocspDepth;

	private PrivateKey privateKey;

	private String signatureAlgorithm;

	/**
	 * Switched on only by setRequestSignatureData; when true, checkOcspByURLs builds a signed
	 * request up front and sends it whenever a responder answers with status 5.
	 */
	private boolean signRequest = false;

	/**
	 * When true, each response's signature and signer certificate are checked before its
	 * certificate status is used.
	 */
	private boolean verifyResult = true;

	/**
	 * Decides whether a certificate without any OCSP URL yields a warning or only an info message.
	 */
	private boolean warnOnNoURL = true;

	/**
	 * Owns the connect and read timeouts and the SSL context exposed by this class's getters and
	 * setters, and sends every request.
	 */
	private final OCSPClient client = new OCSPClient();

	/**
	 * 1000 * 10 ms, so 10 seconds; a negative value disables the age check for responses that
	 * carry no nextUpdate.
	 */
	private long defaultAcceptPeriod = 1000L * 10;

	public CommonPKIOCSPService() {
		super();
	}

	/**
	 * Dispatches on the single result's status code: 1 is handled as good, 2 as revoked, 0 as
	 * unknown, and any other code falls back to the unknown handler as well.
	 */
	protected void checkCertificate(IOCSPSingleResult singleResult,
			IOCSPResponse response, IX509CertificatePath path,
			VSOCSPRequest requestState, IValidationParameters parameters) {
		switch (singleResult.getStatus()) {
		case 1:
			Log.log(Level.DEBUG, "certificate status: valid");
			checkCertificateGood(singleResult, response, path, requestState,
					parameters);
			break;
		case 0:
			Log.log(Level.DEBUG, "certificate status: unknown");
			checkCertificateUnknown(singleResult, response, path, requestState,
					parameters);
			break;
		case 2:
			Log.log(Level.DEBUG, "certificate status: revoked");
			checkCertificateRevoked(singleResult, response, path, requestState,
					parameters);
			break;
		default:
			Log.log(Level.DEBUG, "certificate status: <unknown state>");
			checkCertificateUnknown(singleResult, response, path, requestState,
					parameters);
			break;
		}
	}

	/**
	 * Records a good status, then looks for a positive statement: a certificate hash read first
	 * from the single result and, if absent there, from the response as a whole, which also adds a
	 * warning about its placement. A matching hash sets the positive-statement flag. Otherwise the
	 * no-positive-statement hook runs, and the archive cutoff is computed and stored. When that
	 * cutoff lies after the certificate's notAfter, responseAfterCutoff is called.
	 */
	protected void checkCertificateGood(IOCSPSingleResult singleResult,
			IOCSPResponse response, IX509CertificatePath path,
			VSOCSPRequest requestState, IValidationParameters parameters) {
		requestState.setRevocationState(Msg
				.getString("CommonPKIOCSPService.RevocationStateGood"));
		// 0 is the state value for a good status, against 2 in the unknown handler and 3 in the
		// revoked handler.
		requestState.increaseState(0);
		//
		// check for positive statement
		//
		if (Log.isLoggable(Level.TRACE)) {
			Log.trace("Checking for positive statement...");
		}
		boolean positive = false;
		try {
			CertHash certHash = getCertHash(singleResult);
			if (certHash == null) {
				certHash = getCertHash(response);
				if (certHash != null) {
					requestState.addMessage(ValidationMessage
							.createWarning(Msg
									.getString("CommonPKIOCSPService.PositiveStatementInWrongPlace"))); //$NON-NLS-1$
				}
			}
			if (certHash != null) {
				positive = isCertHash(singleResult.getCertificate(), certHash);
			}
			if (Log.isLoggable(Level.TRACE)) {
				Log.trace("Positive statement found: {}", positive);
			}
		} catch (IOException | GeneralSecurityException e) {
			Log.log(Level.WARN, e.getMessage(), e);
			requestState.addMessage(ValidationMessage.createError(
					e.getLocalizedMessage(), e));
		}
		if (positive) {
			requestState.addMessage(ValidationMessage.createInfo(Msg
					.getString("CommonPKIOCSPService.PositiveStatement"))); //$NON-NLS-1$
			requestState.setPositiveStatement(true);
		} else {
			responseNoPositiveStatement(singleResult, response, path,
					requestState, parameters);
			Date expired = singleResult.getCertificate().getNotAfter();
			// Example: with no archive cutoff in the response and a retention period of 30, a
			// response produced at time P gives cutoff P minus 30 years; a certificate whose
			// notAfter is earlier than that triggers responseAfterCutoff.
			Date cutoff = getCutoff(singleResult, response, path);
			requestState.setArchiveCutoff(cutoff);
			if (cutoff.after(expired)) {
				responseAfterCutoff(singleResult, response, path, requestState,
						parameters);
			}
		}
	}

	/**
	 * A revocation only counts if the test date is strictly after the revocation time. Example:
	 * revoked at R and tested at R plus one second gives the revoked branch; tested at R itself or
	 * earlier, the certificate goes through checkCertificateGood exactly like a good one.
	 */
	protected void checkCertificateRevoked(IOCSPSingleResult singleResult,
			IOCSPResponse response, IX509CertificatePath path,
			VSOCSPRequest requestState, IValidationParameters parameters) {
		Date revoked = singleResult.getRevocationTime();
		if (parameters.getDateToTest().after(revoked)) {
			if (Log.isLoggable(Level.TRACE)) {
				Log.trace("Certificate was revoked at reference time.");
			}
			requestState.setRevocationState(Msg
					.getString("CommonPKIOCSPService.RevocationStateRevoked")); //$NON-NLS-1$
			requestState.setRevocationDate(revoked);
			requestState.setRevocationReason(singleResult
					.getRevocationReason());
			// 3 is the highest state value passed to increaseState in this class and marks the
			// revoked outcome.
			requestState.increaseState(3);
			requestState
					.addMessage(ValidationMessage.createError(Msg
							.getString("CommonPKIOCSPService.MessageCertificateRevoked"))); //$NON-NLS-1$
		} else {
			if (Log.isLoggable(Level.TRACE)) {
				Log.trace("Certificate was not yet revoked at reference time.");
			}
			checkCertificateGood(singleResult, response, path, requestState,
					parameters);
		}
	}

	/**
	 * Perform the actual certificate status test based on the OCSP response.
	 * 
	 * @param requestState
	 *            The request state to fill
	 * @param response
	 *            The OCSP response
	 * @param certificate
	 *            The certificate to test
	 * @param path
	 *            The path this certificate is tested in
	 * @param parameters
	 *            The current validation parameters
	 * 
	 * @return true if the check was successful, false if the check failed.
	 */
	protected boolean checkCertificateStatus(VSOCSPRequest requestState,
			IOCSPResponse response, IX509Certificate certificate,
			IX509CertificatePath path, IValidationParameters parameters) {
		// The result text is set to successful up front; the too-old branch below invalidates the
		// state instead of replacing this text.
		requestState.setResult(Msg
				.getString("CommonPKIOCSPService.MessageSuccessful")); //$NON-NLS-1$
		// The single result is looked up by the certificate together with its issuer from the
		// path, the same pair the request's certificate ID was built from.
		IOCSPSingleResult singleResult = response.getSingleResult(certificate,
				path.getIssuerCertificate(certificate));
		Date nextUpdate = singleResult.getNextUpdate();
		// Without nextUpdate the response is accepted only for defaultAcceptPeriod after
		// producedAt. Example: producedAt P, period 10000 ms, test date P plus 15 s gives
		// nextUpdate P plus 10 s, which is before the test date, so the response is too old and
		// false is returned. With a negative period nextUpdate stays null and no age check
		// happens.
		if (nextUpdate == null && getDefaultAcceptPeriod() > -1) {
			nextUpdate = new Date(response.getProducedAt().getTime()
					+ getDefaultAcceptPeriod());
		}

		Date dateToTest = parameters.getDateToTest();
		// Because before is strict, a nextUpdate equal to the test date still passes.
		if (nextUpdate != null && nextUpdate.before(dateToTest)) {
			Log.log(Level.DEBUG, "ocsp response too old");
			requestState.invalidate(ValidationMessage.createError(Msg
					.getString("CommonPKIOCSPService.ResponseTooOld"))); //$NON-NLS-1$
			return false;
		}
		// Reached only for a response that is fresh enough; the status handlers then fill
		// revocation state, messages and cutoff.
		checkCertificate(singleResult, response, path, requestState, parameters);
		return true;
	}

	/**
	 * An unknown status only records the unknown revocation text and state 2; no message is added.
	 */
	protected void checkCertificateUnknown(IOCSPSingleResult singleResult,
			IOCSPResponse response, IX509CertificatePath path,
			VSOCSPRequest requestState, IValidationParameters parameters) {
		requestState.setRevocationState(Msg
				.getString("CommonPKIOCSPService.RevocationStateUnknown")); //$NON-NLS-1$
		requestState.increaseState(2);
	}

	/**
	 * Checks the certificate against each URL in turn, producing one request state per URL, and
	 * returns all of them in one VSOCSP. An empty list returns only a warning or info message. A
	 * missing issuer certificate, including a null path, returns an error, because the certificate
	 * ID inside the request hashes the issuer's name and key.
	 */
	protected VSOCSP checkOcspByURLs(List<String> urls,
			IX509Certificate certificate, IX509CertificatePath path,
			IValidationParameters parameters) {
		VSOCSP vsOcsp = new VSOCSP();
		if (urls.size() == 0) {
			String message = Msg
					.getString("CommonPKIOCSPService.WarningNoOCSPURLFound"); //$NON-NLS-1$
			if (isWarnOnNoURL()) {
				vsOcsp.addMessage(ValidationMessage.createWarning(message));
			} else {
				vsOcsp.addMessage(ValidationMessage.createInfo(message));
			}
			return vsOcsp;
		}
		IX509PublicKeyCertificate issuerCertificate = null;
		if (path != null) {
			issuerCertificate = path.getIssuerCertificate(certificate);
		}
		if (issuerCertificate == null) {
			Log.log(Level.DEBUG,
					"issuer certificate not available for OCSP request generation");
			vsOcsp.addMessage(ValidationMessage.createError(Msg
					.getString("CommonPKIOCSPService.IssuerCertificateNotAvailable"))); //$NON-NLS-1$
			return vsOcsp;
		}
		// The unsigned request, and the signed one when signRequest is set, are built once here
		// and reused for every URL in the loop.
		OCSPReq request = null;
		OCSPReq requestSigned = null;
		try {
			request = createRequest(certificate, issuerCertificate, false);
			if (isSignRequest()) {
				requestSigned = createRequest(certificate, issuerCertificate,
						true);
			}
		} catch (NoSuchProviderException e) {
			Log.log(Level.DEBUG, e.getMessage(), e);
			vsOcsp.addMessage(CommonValidationMessages.ERROR_CERTIFICATE(e));
			return vsOcsp;
		} catch (OCSPException e) {
			Log.log(Level.DEBUG, e.getMessage(), e);
			vsOcsp.addMessage(CommonValidationMessages.ERROR_CERTIFICATE(e));
			return vsOcsp;
		}
		for (String nextUrl : urls) {
			OCSPResp response = null;
			// Each URL gets its own state with its origin set to that URL, so every outcome stays
			// tied to the responder that produced it.
			VSOCSPRequest requestState = new VSOCSPRequest(0);
			requestState.setOrigin(Origin.url(nextUrl));
			// 0: successful
			int status = 0;
			BasicOCSPResp basicResponse = null;
			// A cached response for this certificate, issuer, URL and test date skips the network
			// call entirely.
			if (getCache() != null) {
				basicResponse = getCache().lookupResponse(certificate,
						issuerCertificate, nextUrl,
						parameters.getDateToTest());
			}
			if (basicResponse == null) {
				response = getResponse(request, nextUrl, requestState);
				// 5: signature required
				if (response != null
						&& response.getStatus() == 5) {
					Log.log(Level.DEBUG,
							"signature required, resending signed request");
					response = getResponse(requestSigned, nextUrl, requestState);
				}
				// checkResponseStatus also returns false for a null response, so response is
				// non-null inside this block.
				if (checkResponseStatus(requestState, response)) {
					try {
						basicResponse = (BasicOCSPResp) response
								.getResponseObject();
					} catch (org.bouncycastle.cert.ocsp.OCSPException e) {
						requestState.invalidate(CommonValidationMessages
								.ERROR_CERTIFICATE(e));
					}
					status = response.getStatus();
					// Only responses with status 0 are cached, and this happens before the
					// response signature is checked.
					if (getCache() != null
							&& status == 0) {
						getCache().cacheResponse(certificate, issuerCertificate, nextUrl,
								basicResponse);
					}
				}
			}
			boolean certificateStatusOk = false;
			if (basicResponse != null) {
				OCSPResponse ocspResponse = new OCSPResponse(basicResponse);
				requestState.setResponse(ocspResponse);
				// A response that does not cover this certificate and issuer leaves
				// certificateStatusOk false unless the branch below applies.
				if (ocspResponse.hasStatusOfCertificate(certificate,
						issuerCertificate)) {
					certificateStatusOk = requestState.isValid(); // valid state
																// can already
																// be
																// invalidated
																// in response
																// or
																// cache
																// lookup
					if (isVerifyResult()) {
						//
						// check the response signature
						//
						validateResponse(certificate, path, ocspResponse,
								requestState, parameters);
						// validateResponse invalidates the state on a signature or signer problem,
						// which makes this false and short-circuits the status check that follows.
						certificateStatusOk = certificateStatusOk
								&& requestState.isValid();
					}
					//
					// the signature of the response is valid, read the
					// certificate status and invalidate the certificate if
					// expired
					//
					certificateStatusOk = certificateStatusOk
							&& checkCertificateStatus(requestState,
									ocspResponse, certificate, path, parameters);
				} else {
					if (status != 0) {
						checkCertificateStatus(requestState,
								ocspResponse, certificate, path, parameters);
					}
				}
			}
			// Severity 2 marks this URL's attempt as failed; the state is still added so its
			// messages remain visible to the caller.
			if (!certificateStatusOk) {
				//
				// the certificate status could not be determined. In this case
				// the overall request has failed
				//
				requestState.setSeverity(2);
			}
			vsOcsp.addRequestState(requestState);
		}
		return vsOcsp;
	}

	/**
	 * Checks responses supplied with the parameters' extended validation data, without any network
	 * access. Returns an empty VSOCSP when there is no validation data or the data holds no
	 * responses. Only responses with a single result for this certificate and its issuer produce a
	 * request state, marked as embedded. With a null path the issuer stays null for that lookup.
	 */
	protected VSOCSP checkOcspByValidationData(IX509Certificate certificate,
			IX509CertificatePath path, IValidationParameters parameters) {
		VSOCSP vsOcsp = new VSOCSP();
		IExtendedValidationData validationData = parameters
				.getExtendedValidationData();
		if (validationData == null) {
			return vsOcsp;
		}
		IOCSPResponse[] responses = validationData.getOCSPResponses();
		if (responses.length == 0) {
			return vsOcsp;
		}
		IX509PublicKeyCertificate issuerCertificate = null;
		if (path != null) {
			issuerCertificate = path.getIssuerCertificate(certificate);
		}
		// Every matching response is evaluated and none is preferred, so several request states
		// can be returned for one certificate.
		for (IOCSPResponse response : responses) {
			if (response.getSingleResult(certificate, issuerCertificate) != null) {
				VSOCSPRequest requestState = new VSOCSPRequest(response, 0);
				requestState.setOrigin(Origin.embedded());
				boolean done = true;
				if (isVerifyResult()) {
					//
					// check the response signature
					//
					validateResponse(certificate, path, response, requestState,
							parameters);
					if (!requestState.isValid()) {
						done = false;
					}
				}
				//
				// the signature of the response is valid, read the certificate
				// status and invalidate the certificate if expired
				//
				done = done
						&& checkCertificateStatus(requestState, response,
								certificate, path, parameters);
				// As in checkOcspByURLs, a failed signature or status check sets severity 2 but
				// keeps the state in the result.
				if (!done) {
					//
					// the certificate status could not be determined. In this
					// case the overall request has failed
					//
					requestState.setSeverity(2);
				}
				vsOcsp.addRequestState(requestState);
			}
		}
		return vsOcsp;
	}

	/**
	 * Verify the OCSP response status
	 * 
	 * @param requestState
	 *            The requestState to fill
	 * @param response
	 *            The OCSP response
	 * 
	 * @return true if the response has the status SUCCESSFUL, false if another
	 *         status was returned.
	 */
	protected boolean checkResponseStatus(VSOCSPRequest requestState,
			OCSPResp response) {
		// A null response means nothing usable came back from the responder; it counts as failure
		// with state 2 and no result text.
		if (response == null) {
			Log.log(Level.WARN, "response status unknown");
			requestState.increaseState(2);
			return false;
		}
		int status = response.getStatus();
		// Only status 0 returns true. Every other listed code and any unlisted one sets a matching
		// result text and state 2, then returns false. Code 4 has no case of its own and lands in
		// the default branch.
		switch (response.getStatus()) {
		case 0:
			Log.log(Level.DEBUG,
					"response status: " + status + " (successful)");
			requestState.setResult(Msg
					.getString("CommonPKIOCSPService.MessageSuccessful")); //$NON-NLS-1$
			return true;
		case 1:
			Log.log(Level.WARN, "response status: " + status
					+ " (malformed request)");
			requestState
					.setResult(Msg
							.getString("CommonPKIOCSPService.MessageMalformedRequest")); //$NON-NLS-1$
			requestState.increaseState(2);
			break;
		case 2:
			Log.log(Level.WARN, "response status: " + status
					+ " (internal error)");
			requestState
					.setResult(Msg
							.getString("CommonPKIOCSPService.MessageInternalError")); //$NON-NLS-1$
			requestState.increaseState(2);
			break;
		case 3:
			Log.log(Level.WARN, "response status: " + status + " (try later)");
			requestState
					.setResult(Msg
							.getString("CommonPKIOCSPService.MessageTryLater")); //$NON-NLS-1$
			requestState.increaseState(2);
			break;
		case 5:
			Log.log(Level.WARN, "response status: " + status + " (sig required)");
			requestState
					.setResult(Msg
							.getString("CommonPKIOCSPService.MessageSignatureRequired")); //$NON-NLS-1$
			requestState.increaseState(2);
			break;
		case 6:
			Log.log(Level.WARN, "response status: " + status
					+ " (unauthorized)");
			requestState
					.setResult(Msg
							.getString("CommonPKIOCSPService.MessageUnauthorized")); //$NON-NLS-1$
			requestState.increaseState(2);
			break;
		default:
			Log.log(Level.WARN, "response status unknown");
			requestState
					.setResult(Msg
							.getString("CommonPKIOCSPService.MessageUnknown")); //$NON-NLS-1$
			requestState.increaseState(2);
		}
		return false;
	}

	/**
	 * Builds the ID the responder uses to find the certificate: a SHA-1 hash of the issuer's
	 * encoded subject name, a SHA-1 hash of the issuer key data from OCSPResponse.getDigesterData,
	 * and the certificate's serial number. A missing algorithm or an encoding error becomes an
	 * OCSPException; an unknown provider name propagates as NoSuchProviderException.
	 */
	protected CertificateID createCertificateID(IX509Certificate certificate,
			IX509PublicKeyCertificate issuerCertificate)
			throws NoSuchProviderException, OCSPException {
		ASN1ObjectIdentifier oid = CertificateID.HASH_SHA1.getAlgorithm();
		String provider = PROVIDER;
		try {
			// SHA-1 is looked up by its OID string through the provider named in PROVIDER.
			MessageDigest digester = MessageDigest.getInstance(oid.getId(),
					provider);
			AlgorithmIdentifier alg = new AlgorithmIdentifier(
					new ASN1ObjectIdentifier(oid.getId()), DERNull.INSTANCE);

			digester.update(issuerCertificate.getSubjectX500Principal()
					.getEncoded());
			ASN1OctetString issuerNameHash = new DEROctetString(
					digester.digest());
			// digest() above resets the digester, so this hash covers only the issuer's key data
			// and not the name as well.
			digester.update(OCSPResponse.getDigesterData(issuerCertificate
					.getPublicKey()));
			ASN1OctetString issuerKeyHash = new DEROctetString(
					digester.digest());
			ASN1Integer serialNumber = new ASN1Integer(
					certificate.getSerialNumber());
			CertID certID = new CertID(alg, issuerNameHash, issuerKeyHash,
					serialNumber);
			return new CertificateID(certID);
		} catch (NoSuchAlgorithmException e) {
			throw new OCSPException("problem creating ID: " + e, e);
		} catch (IOException e) {
			throw new OCSPException("problem creating ID: " + e, e);
		}
	}

	/**
	 * Needs signatureAlgorithm and privateKey from setRequestSignatureData, and builds the signer
	 * through the same provider as the digester.
	 */
	@SuppressWarnings("deprecation")
	protected ContentSigner createContentSigner()
			throws OperatorCreationException {
		JcaContentSignerBuilder builder = new JcaContentSignerBuilder(
				signatureAlgorithm);
		builder.setProvider(PROVIDER);
		return builder.build(privateKey);
	}

	/**
	 * Create an OCSP request for <code>certificate</code>.
	 * 
	 * @param certificate
	 *            The certificate to request a revocation status for
	 * @param issuerCertificate
	 *            The issuer certificate to request a revocation status for
	 * @param createSignedRequest
	 *            true to create a signed request, false to create an unsigned
	 *            request
	 * 
	 * @return &nbsp;
	 * 
	 * @exception OCSPException
	 * @exception NoSuchProviderException
	 */
	protected OCSPReq createRequest(IX509Certificate certificate,
			IX509PublicKeyCertificate issuerCertificate,
			boolean createSignedRequest) throws NoSuchProviderException,
			OCSPException {
		OCSPReqBuilder requestGenerator = new OCSPReqBuilder();
		requestGenerator.addRequest(createCertificateID(certificate,
				issuerCertificate));
		//
		// add a random nonce extension
		//
		try {
			// A fresh 16-byte value from SecureRandom gives each built request its own nonce; the
			// nonce is DER-encoded as an octet string, and that encoding is wrapped again as the
			// value of a non-critical extension.
			byte[] rdata = new byte[16];
			Random r = new SecureRandom();
			r.nextBytes(rdata);
			ASN1OctetString nonce = new DEROctetString(rdata);
			Extension extension = new Extension(
					OCSPObjectIdentifiers.id_pkix_ocsp_nonce, false,
					new DEROctetString(nonce.getEncoded()));
			requestGenerator.setRequestExtensions(new Extensions(
					new Extension[] { extension }));
		} catch (IOException e) {
			Log.warn("Error encoding nonce", e);
		}
		//
		// create the request
		//
		try {
			// A signed request names the first signing certificate's subject as requestor and
			// carries all signing certificates as certificate holders.
			if (createSignedRequest) {
				requestGenerator
						.setRequestorName(X500Name
								.getInstance(certsForSigning[0]
										.getSubjectX500Principal().getEncoded()));
				return requestGenerator.build(createContentSigner(),
						CertificateTools.toCertificateHolders(certsForSigning));
			} else {
				return requestGenerator.build();
			}
		} catch (org.bouncycastle.cert.ocsp.OCSPException | IllegalArgumentException | CertificateException | OperatorCreationException | IOException e) {
			throw new OCSPException("", e);
		}
	}

	public IOCSPCache getCache() {
		return cache;
	}

	/**
	 * Reads the extension under this OID from a single result or a whole response and parses it as
	 * a CertHash; callers treat a null result as no positive statement.
	 */
	protected CertHash getCertHash(X509Extension container) throws IOException {
		byte[] data = CertificateTools.getExtensionValue(container,
				"1.3.36.8.3.13");
		return CertHash.getInstance(data);
	}

	/**
	 * The connection timeout (ms).
	 * 
	 * @return &nbsp;
	 * 
	 * @see URLConnection#getConnectTimeout()
	 */
	public int getConnectTimeout() {
		return client.getConnectTimeout();
	}

	/**
	 * Uses the archive cutoff from the single result first, then the one from the response. Only
	 * when neither has one is it derived as producedAt minus getRetentionPeriod years. With a
	 * period of 0 the cutoff equals producedAt, so any certificate that expired before the
	 * response was produced triggers the after-cutoff warning.
	 */
	protected Date getCutoff(IOCSPSingleResult singleResult,
			IOCSPResponse response, IX509CertificatePath path) {
		Date archiveCutOff = singleResult.getArchiveCutoff();
		if (archiveCutOff == null) {
			archiveCutOff = response.getArchiveCutoff();
		}
		if (archiveCutOff != null) {
			return archiveCutOff;
		}
		int retentionPeriod = getRetentionPeriod(path);
		GregorianCalendar cutoff = new GregorianCalendar();
		cutoff.setTime(response.getProducedAt());
		cutoff.add(GregorianCalendar.YEAR, -retentionPeriod);
		return cutoff.getTime();
	}

	/**
	 * The default time (ms) the OCSP response is accepted.
	 * 
	 * In case the nextUpdate extension from the response is not set, then the
	 * response is only accepted for that time period after it was issued.
	 * 
	 * @return &nbsp;
	 */
	public long getDefaultAcceptPeriod() {
		return defaultAcceptPeriod;
	}

	public String getDefaultURL() {
		return defaultURL;
	}

	/**
	 * Joins the HTTP response message with the error body: message "Bad Request" and body "x" give
	 * "Bad Request(x)". Without an error stream only the message is returned, or "" if there is
	 * none. Read errors are swallowed, and the error stream is closed in every case.
	 */
	protected String getErrorMessage(HttpURLConnection urlConnection) {
		String rc = null;
		try {
			rc = urlConnection.getResponseMessage();
		} catch (IOException e) {
			// ignore
		}
		if (rc == null) {
			rc = ""; //$NON-NLS-1$
		}
		InputStream is = urlConnection.getErrorStream();
		if (is == null) {
			return rc;
		}
		StringWriter sw = new StringWriter();
		try {
			// Reads one char at a time with the platform default charset until end of stream.
			InputStreamReader r = new InputStreamReader(is);
			int read = r.read();
			while (read != -1) {
				sw.write(read);
				read = r.read();
			}
		} catch (IOException e) {
			// ignore
		} finally {
			StreamTools.close(is);
		}

		return rc + "(" + sw.toString() + ")"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	public OCSPDepth getOcspDepth() {
		return ocspDepth;
	}

	/**
	 * The read timeout (ms).
	 * 
	 * @return &nbsp;
	 * 
	 * @see URLConnection#getReadTimeout()
	 */
	public int getReadTimeout() {
		return client.getReadTimeout();
	}

	/**
	 * Sends one request. A null answer or an OCSPException both record state 2, the exception also
	 * as a warning message, and null is returned so checkResponseStatus treats the attempt as
	 * failed.
	 */
	private OCSPResp getResponse(OCSPReq request, String nextUrl,
			VSOCSPRequest requestState) {
		OCSPResp response = null;
		try {
			response = client.sendRequest(request, nextUrl);
			if (response == null) {
				requestState.increaseState(2);
			}
			return response;
		} catch (OCSPException e) {
			requestState.addMessage(ValidationMessage.createWarning(e
					.getMessage()));
			requestState.increaseState(2);
			return null;
		}
	}

	/**
	 * Number of years subtracted from producedAt in getCutoff: 30 when the trust base found for
	 * the path has type "DE/accredited", and 0 for anything else, including when no trust base is
	 * found.
	 */
	protected int getRetentionPeriod(IX509CertificatePath path) {
		ITrustBase tb = getTrustBase(path);
		String type = null;
		if (tb != null) {
			type = tb.getType();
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
	 * Walks the path from its last element to its first and looks each certificate up in the
	 * trusted QES provider. Every hit overwrites the previous one, so the match nearest the start
	 * of path.getPath() decides the trust base. No match yields null. path must be non-null here.
	 */
	protected ITrustBase getTrustBase(IX509CertificatePath path) {
		IX509Certificate trustedCertificate = null;
		for (IX509Certificate certificate : IterableTools
				.in(new ReverseListIterator<IX509Certificate>(path.getPath()))) {
			IX509Certificate storedCertificate = StandardCertificateProviderTools
					.lookupStoredCertificate(
							TrustedQESCertificateProvider.get(), certificate);
			if (storedCertificate != null) {
				trustedCertificate = storedCertificate;
			}
		}
		if (trustedCertificate == null) {
			return null;
		}
		return TrustBaseTools.getTrustBase(trustedCertificate);
	}

	/**
	 * Public form of the positive-statement test that never throws. It reads the certificate hash
	 * the same way as checkCertificateGood and compares it with a digest of the encoded
	 * certificate. It returns false when no hash is present or when reading or hashing fails,
	 * which is logged as a warning, and it adds nothing to any state.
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
			DigestAlgorithm da = DigestAlgorithm.lookupAlgorithm(certHash
					.getHashAlgorithm().getAlgorithm().getId());
			IX509Certificate subject = singleResult.getCertificate();
			return DigestTools.createDigest(da.getCanonicalName(),
					certHash.getCertificateHash()).equals(
					DigestTools.createDigester(da.getCanonicalName())
							.digest(subject.getEncoded()));
		} catch (IOException e) {
			Log.log(Level.WARN, e.getMessage(), e);
		} catch (GeneralSecurityException e) {
			Log.log(Level.WARN, e.getMessage(), e);
		}
		return false;
	}

	/**
	 * Compares the stored hash with a fresh digest of the subject's encoded form, using the
	 * algorithm named inside the CertHash; the exception thrown for an algorithm OID that cannot
	 * be resolved is turned into an error message by checkCertificateGood.
	 */
	protected boolean isCertHash(IX509Certificate subject, CertHash certHash)
			throws GeneralSecurityException {
		ASN1ObjectIdentifier algId = certHash.getHashAlgorithm()
				.getAlgorithm();
		DigestAlgorithm da = DigestAlgorithm.lookupAlgorithm(algId.getId());
		if (da == null) {
			// das wird hier immer scheitern
			throw new NoSuchAlgorithmException(algId.getId());
		}
		return DigestTools.createDigest(da.getCanonicalName(),
				certHash.getCertificateHash()).equals(
				DigestTools.createDigester(da.getCanonicalName())
						.digest(subject.getEncoded()));
	}

	public boolean isSignRequest() {
		return signRequest;
	}

	public boolean isVerifyResult() {
		return verifyResult;
	}

	public boolean isWarnOnNoURL() {
		return warnOnNoURL;
	}

	/**
	 * Hook called when the archive cutoff lies after the certificate's expiry; by default it only
	 * adds a warning that the status information is not reliable.
	 */
	protected void responseAfterCutoff(IOCSPSingleResult singleResult,
			IOCSPResponse response, IX509CertificatePath path,
			VSOCSPRequest requestState, IValidationParameters parameters) {
		requestState.addMessage(ValidationMessage
				.createWarning(Msg
						.getString("CommonPKIOCSPService.NoReliableInformation"))); //$NON-NLS-1$
	}

	/**
	 * Hook called for a good status without a positive statement; by default it only adds an info
	 * message.
	 */
	protected void responseNoPositiveStatement(IOCSPSingleResult singleResult,
			IOCSPResponse response, IX509CertificatePath path,
			VSOCSPRequest requestState, IValidationParameters parameters) {
		requestState.addMessage(ValidationMessage.createInfo(Msg
				.getString("CommonPKIOCSPService.NoPositiveStatement"))); //$NON-NLS-1$
	}

	/**
	 * A null cache turns caching off for both lookups and stores.
	 */
	public void setCache(IOCSPCache cache) {
		this.cache = cache;
	}

	public void setConnectTimeout(int connectTimeout) {
		client.setConnectTimeout(connectTimeout);
	}

	/**
	 * If the OCSP response does not contain the nextUpdate extension, then you
	 * can set a default time (ms) the response is accepted. This period is
	 * measured starting at the time the OCSP response was produced.
	 * 
	 * If you set a negative time, then no time is checked.
	 * 
	 * The default value is 10000ms.
	 * 
	 * @param defaultAcceptPeriod
	 */
	public void setDefaultAcceptPeriod(long defaultAcceptPeriod) {
		this.defaultAcceptPeriod = defaultAcceptPeriod;
	}

	public void setDefaultURL(String defaultURL) {
		this.defaultURL = defaultURL;
	}

	public void setOcspDepth(OCSPDepth ocspDepth) {
		this.ocspDepth = ocspDepth;
	}

	/**
	 * The read timeout (ms).
	 * 
	 * @param readTimeout
	 * 
	 * @see URLConnection#setReadTimeout(int)
	 */
	public void setReadTimeout(int readTimeout) {
		client.setReadTimeout(readTimeout);
	}

	/**
	 * Set the request signature parameters
	 * 
	 * @param signatureAlgorithm
	 * @param privateKey
	 * @param certsForSigning
	 */
	public void setRequestSignatureData(String signatureAlgorithm,
			PrivateKey privateKey, IX509PublicKeyCertificate[] certsForSigning) {
		// Storing the signing data also switches signRequest on; no member here switches it off
		// again.
		this.signatureAlgorithm = signatureAlgorithm;
		this.privateKey = privateKey;
		this.certsForSigning = certsForSigning;
		this.signRequest = true;
	}

	public void setSslContext(SSLContext sslContext) {
		client.setSslContext(sslContext);
	}

	public void setVerifyResult(boolean verifyResult) {
		this.verifyResult = verifyResult;
	}

	public void setWarnOnNoURL(boolean warnOnNoURL) {
		this.warnOnNoURL = warnOnNoURL;
	}

	/**
	 * Returns VSOCSP(-1) without checking when the depth setting is EE_ONLY or EE_CHAIN and the
	 * parameters' depth is above 1, or, for EE_ONLY, when the certificate is not an end-user
	 * certificate. Otherwise embedded responses are tried first and returned if they decide
	 * anything. If they do not, the URL strategy runs and the embedded request states are appended
	 * after the URL ones.
	 */
	@Override
	public IVSOCSP validateCertificate(IX509Certificate certificate,
			IX509CertificatePath path, IValidationParameters parameters) {
		if (Log.isLoggable(Level.TRACE)) {
			Log.trace("Performing OCSP revocation check for certificate: {}",
					CertificateTools.getSubjectLabel(certificate));
		}
		if (getOcspDepth() == OCSPDepth.EE_ONLY
				|| getOcspDepth() == OCSPDepth.EE_CHAIN) {
			if (parameters.getDepth() > 1) {
				return new VSOCSP(-1);
			}
			if (getOcspDepth() == OCSPDepth.EE_ONLY) {
				try {
					if (!CertificateTools.isEndUserCertificate(certificate)) {
						return new VSOCSP(-1);
					}
				} catch (IOException e) {
					//
				}
			}
		}
		try {
			VSOCSP validityState;
			//
			// first try validation data strategy
			//
			validityState = checkOcspByValidationData(certificate, path,
					parameters);
			// A defined result from embedded data ends the check without any network access.
			if (!validityState.isUndefined()) {
				return validityState;
			}
			/*
			 * we've got some request states from embedded, but all the
			 * embedded ocsp responses seem to be undefined. hang on to the
			 * request states for later
			 */
			List<IVSOCSPRequest> requestStates = validityState.getRequestStates();

			List<String> urls = CertificateTools.getOcspURLs(certificate);
			// A null URL list is handled as empty, which leads to the no-URL message unless a
			// default URL is set.
			if (urls == null) {
				urls = new ArrayList<String>();
			}
			List<String> ocspUrls = new ArrayList<String>(urls);
			if (getDefaultURL() != null) {
				ocspUrls.add(getDefaultURL());
			}
			validityState = checkOcspByURLs(ocspUrls, certificate, path,
					parameters);

			// Undefined here means no URL produced a decisive state; state 2 and an info message
			// mark the overall result as failed.
			if (validityState.isUndefined()) {
				// we already got some request states, but none of them was able
				// to give a clue about certificate validity. lets add a message
				// so the app developer knows what's up
				validityState.increaseState(2);
				validityState.addMessage(ValidationMessage.createInfo(Msg
						.getString("CommonPKIOCSPService.ErrorNoValidOCSPResponse"))); //$NON-NLS-1$
			}

			// remember earlier request states
			if (requestStates != null) {
				// Embedded states are kept even though they decided nothing, so their messages
				// stay available next to the URL results.
				for (IVSOCSPRequest requestState : requestStates) {
					validityState.addRequestState(requestState);
				}
			}

			return validityState;
		} catch (IOException e) {
			// An IOException from the embedded check or from reading the certificate's URLs
			// becomes a VSOCSP created with 2 and an error message.
			VSOCSP validity = new VSOCSP(2);
			validity.addMessage(ValidationMessage.createError(
					e.getLocalizedMessage(), e));
			return validity;
		}
	}

	/**
	 * Verify the OCSP response.
	 * 
	 * Validate certificates included in the response if the response does not
	 * contain the issuer certificate of the certificate to check.
	 * 
	 * @param certificate
	 * @param path
	 * @param response
	 * @param requestState
	 * @param parameters
	 */
	protected void validateResponse(IX509Certificate certificate,
			IX509CertificatePath path, IOCSPResponse response,
			VSOCSPRequest requestState, IValidationParameters parameters) {
		//
		// evaluate the response
		//
		if (response.getSignature() == null
				|| response.getSignature().length == 0) {
			Log.log(Level.DEBUG, "ocsp response signature missing");
			requestState
					.invalidate(ValidationMessage
							.createError(Msg
									.getString("CommonPKIOCSPService.ResponseSignatureMissing"))); //$NON-NLS-1$
			return;
		}
		// Certificates included in the response are the first candidates for the signer; a parse
		// error invalidates the state and stops here.
		IX509PublicKeyCertificate[] certificates = null;
		try {
			certificates = response.getCertificates();
		} catch (CertificateException e) {
			Log.log(Level.WARN, e.getMessage(), e);
			requestState.invalidate(CommonValidationMessages
					.ERROR_CERTIFICATE(e));
			return;
		} catch (IOException e) {
			Log.log(Level.WARN, e.getMessage(), e);
			requestState.invalidate(CommonValidationMessages
					.ERROR_CERTIFICATE(e));
			return;
		}
		// Without included certificates, the issuer from the path is assumed to have signed the
		// response directly; path must be non-null at this point.
		if (certificates == null || certificates.length == 0) {
			//
			// no included certificate, so take the issuer certificate
			//
			IX509PublicKeyCertificate signerCertificate = path
					.getIssuerCertificate(certificate);
			if (signerCertificate != null) {
				certificates = new IX509PublicKeyCertificate[] { signerCertificate };
			}
		}
		if (certificates == null || certificates.length == 0) {
			Log.log(Level.DEBUG, "ocsp response certificate missing");
			requestState
					.invalidate(ValidationMessage
							.createError(Msg
									.getString("CommonPKIOCSPService.ResponseCertificatesMissing"))); //$NON-NLS-1$
			return;
		}

		//
		// validate the response signature
		//
		IX509PublicKeyCertificate signer = null;
		IVSSignature signatureState = null;
		//
		// in case we have more than one certificate, try to find the one that
		// verifies the signature
		//
		X509SignatureValidator validator = X509SignatureValidator
				.createOCSPInstance();
		// Each candidate is tried against the BasicOCSPResp adapted from the response. The first
		// one whose signature check is valid becomes the signer and the rest are skipped. If none
		// is valid, the state is invalidated with the same missing-certificates message as above.
		for (int i = 0; i < certificates.length; i++) {
			IX509PublicKeyCertificate candidateCertificate = certificates[i];
			signatureState = validator.validate((BasicOCSPResp) AdapterTools
					.getAdapter(response, BasicOCSPResp.class, null), candidateCertificate);
			if (signatureState.isValid()) {
				signer = candidateCertificate;
				break;
			}
		}
		if (signer == null) {
			Log.log(Level.DEBUG, "ocsp response signer certificate missing");
			requestState
					.invalidate(ValidationMessage
							.createError(Msg
									.getString("CommonPKIOCSPService.ResponseCertificatesMissing"))); //$NON-NLS-1$
			return;
		}
		//
		// evidence we found a matching signature certificate
		//
		if (signatureState != null) {
			requestState.setSignatureState(signatureState);
		}
		// The remaining response certificates are offered as extra chain material when the signer
		// itself is validated.
		List<IX509PublicKeyCertificate> otherCerts = new ArrayList<IX509PublicKeyCertificate>(
				Arrays.asList(certificates));
		otherCerts.remove(signer);
		Date producedAt = response.getProducedAt();
		// The signer is validated on a copy, so the caller's parameters stay unchanged. The copy
		// requires the OCSP signing key purpose and uses producedAt, not the original test date,
		// as the reference time.
		ValidationParameters signerParameters = ValidationParameters
				.copy(parameters);
		signerParameters.setKeyPurpose(EnumKeyPurpose.OCSP_SIGNING);
		signerParameters.setDateToTest(producedAt);
		ICertificateProvider trustedCertificates = signerParameters
				.getTrustedCerts();
		// The checked certificate's own path is registered as trusted ahead of the configured
		// trusted certificates, so the signer's chain can end in a certificate of the path being
		// validated.
		CompositeCertificateProvider allTrusted = new CompositeCertificateProvider();
		allTrusted.registerCertificateProvider(new CollectionCertificateProvider(
				path.getPath()));
		allTrusted.registerCertificateProvider(trustedCertificates);
		signerParameters.setTrustedCerts(allTrusted);

		CompositeCertificateProvider allAdditional = new CompositeCertificateProvider();
		allAdditional
				.registerCertificateProvider(new CollectionCertificateProvider(
						otherCerts));
		allAdditional.registerCertificateProvider(signerParameters
				.getAdditionalCerts());
		signerParameters.setAdditionalCerts(allAdditional);

		// The signer's validation result is attached to the request state; this method does not
		// invalidate the state based on it.
		IVSCertificate cvs = ValidationContext.get().getCertificateValidator()
				.validate(signer, signerParameters);
		if (cvs != null) {
			requestState.setCertificateState(cvs);
		}

		//
		// collect the critical extensions of the response
		//
		Set<String> critExtensions = new HashSet<String>();
		if (response.getCriticalExtensionOIDs() != null) {
			critExtensions.addAll(response.getCriticalExtensionOIDs());
		}
		//
		// remove those that can be safely ignored
		//
		critExtensions.remove("1.3.6.1.5.5.7.48.1.6");
		// The first removed OID is left out without further handling; the second is the OID that
		// getCertHash reads.
		critExtensions.remove("1.3.36.8.3.13");
		if (!critExtensions.isEmpty()) {
			// Each remaining critical extension invalidates the state with its own id, so two
			// unknown extensions give two error messages.
			for (String extensionId : critExtensions) {
				Log.log(Level.DEBUG, "ocsp response contains unkown critical extensions");
				requestState
						.invalidate(CommonValidationMessages
								.ERROR_UNPROCESSED_CRITICAL_EXTENSION(extensionId));
			}
		}
	}

}
