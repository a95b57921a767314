/*
 * Sends timestamp queries as HTTP(S) POSTs to the device URL and turns the replies into timestamp
 * responses. createTimestamp picks a path by request format. RFC3161 requests are sent already
 * encoded and the raw reply is wrapped. Plain requests are built here from the digest with a
 * random nonce, then the reply's status and nonce are checked. Both paths go through
 * performRequest and then basicPerformRequest. For HTTPS, configureSSLConnection builds an SSL
 * context whose client key comes from createKeyManagers, createKeyStore and getCertPassword, and
 * the device can make requests wait on a shared lock.
 */
package de.obvara.security.device.httptimestamp.timestamp;

import de.obvara.asn1.cms.CMS;
import de.obvara.asn1.common.AlgorithmIdentifier;
import de.obvara.asn1.model.ASN1BasedTools;
import de.obvara.asn1.model.ASN1Tools;
import de.obvara.asn1.rfc3161.MessageImprint;
import de.obvara.asn1.rfc3161.TimeStampReq;
import de.obvara.asn1.rfc3161.TimeStampResp;
import de.obvara.security.algorithm.common.DigestAlgorithm;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.common.LocalSecurityApplication;
import de.obvara.security.app.timestamp.ITimestampCreator;
import de.obvara.security.app.timestamp.ITimestampRequest;
import de.obvara.security.app.timestamp.ITimestampResponse;
import de.obvara.security.app.timestamp.PlainTimestampRequest;
import de.obvara.security.app.timestamp.PlainTimestampResponse;
import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.security.certificate.provider.standard.IdCertificateProvider;
import de.obvara.security.device.httptimestamp.device.HttpTimestampDevice;
import de.obvara.security.environment.SecurityEnvironment;
import de.obvara.security.method.cms.timestamp.TimestampToken;
import de.obvara.security.privatekey.IPrivateKeyProvider;
import de.obvara.security.privatekey.PrivateKeyProviderTools;
import de.obvara.security.timestamp.ITimestampInfo;
import de.obvara.security.timestamp.ITimestampToken;
import de.obvara.security.tsa.rfc3161.RFC3161TimestampRequest;
import de.obvara.security.tsa.rfc3161.RFC3161TimestampResponse;
import de.obvara.security.virtualkeystore.VirtualKeyStoreTools;
import de.obvara.tools.authenticate.ConstantPasswordProvider;
import de.obvara.tools.crypto.CryptoTools;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.ssl.SSLEnvironment;
import de.obvara.tools.stream.StreamTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringWriter;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.text.DateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Iterator;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.bouncycastle.asn1.DERUTF8String;
import org.bouncycastle.asn1.cmp.PKIFreeText;
import org.bouncycastle.asn1.cmp.PKIStatus;
import org.bouncycastle.asn1.cmp.PKIStatusInfo;

/**
 * Implementation of a HTTP based timestamp creator supporting RFC3161 and plain
 * requests.
 * 
 */
public class HttpTimestampCreator extends LocalSecurityApplication implements
		ITimestampCreator {

	private static final ILogger Log = PACKAGE.Log;

	/**
	 * Used only by logTimestamp to print the token generation time, in full date and time style
	 * for the default locale.
	 */
	private static final DateFormat DF = DateFormat.getDateTimeInstance(
			DateFormat.FULL, DateFormat.FULL);

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Shared by all instances as the source of the 64-bit nonces in plain requests.
	 */
	private static final SecureRandom RANDOM = new SecureRandom();

	public HttpTimestampCreator(HttpTimestampDevice device) {
		super(device);
	}

	/**
	 * Returns the whole response body of a POST of pkcsRequest to strUrl, with 10 second connect
	 * and read timeouts. Any status other than 200 becomes an IOException carrying the
	 * getErrorMessage text.
	 */
	protected byte[] basicPerformRequest(byte[] pkcsRequest, String strUrl)
			throws IOException {
		URL url = new URL(strUrl);
		HttpURLConnection httpConnection = (HttpURLConnection) url
				.openConnection();
		// Only HTTPS connections get the client certificate and hostname verifier setup; plain
		// HTTP skips it.
		if (httpConnection instanceof HttpsURLConnection) {
			configureSSLConnection((HttpsURLConnection) httpConnection);
		}
		httpConnection.setRequestProperty("Content-Type",
				"application/timestamp-query"); //$NON-NLS-1$ //$NON-NLS-2$
		httpConnection.setRequestProperty("Accept", "application/timestamp-reply"); //$NON-NLS-1$ //$NON-NLS-2$
		httpConnection.setConnectTimeout(10000);
		httpConnection.setReadTimeout(10000);
		// Runs after the fixed headers, so an override that sets the same header name replaces
		// them.
		configureConnection(httpConnection);
		httpConnection.setDoInput(true);
		httpConnection.setDoOutput(true);
		DataOutputStream dos = null;
		try {
			OutputStream os = httpConnection.getOutputStream();
			dos = new DataOutputStream(new BufferedOutputStream(os));
			dos.write(pkcsRequest);
		} finally {
			// Closing flushes the buffered body, which has to be sent before getResponseCode
			// completes the exchange.
			StreamTools.close(dos);
		}
		int rc = httpConnection.getResponseCode();
		Log.log(Level.DEBUG, "timestamp server HTTP response " + rc, new Object[] {}); //$NON-NLS-1$
		// Other 2xx codes such as 204 are treated as failures too.
		if (rc != HttpURLConnection.HTTP_OK) {
			String errorMessage = getErrorMessage(httpConnection);
			throw new IOException(errorMessage);
		}
		InputStream inputStream = null;
		Object content = null;
		try {
			inputStream = (InputStream) httpConnection.getContent();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// Copies the body byte by byte until end of stream; an empty body gives an empty
			// array.
			int res = inputStream.read();
			while (res != -1) {
				baos.write(res);
				res = inputStream.read();
			}
			return baos.toByteArray();
		} finally {
			StreamTools.close(inputStream);
		}
	}

	/**
	 * Add the basic authentication header to the <code>connection</code> if
	 * user and password are defined.
	 * <p>
	 * Subclasses may override this to add more headers.
	 * 
	 * @param connection
	 */
	protected void configureConnection(HttpURLConnection connection) {
		Log.log(Level.DEBUG, "timestamp basic authentication for "
				+ getDevice().getUser(), new Object[] {}); //$NON-NLS-1$
		// The header is added only when both values are non-null; empty strings still produce one.
		// For example, user "a" and password "b" give "a:b", sent as "Basic YTpi".
		if (getDevice().getUser() != null && getDevice().getPassword() != null) {
			String info = getDevice().getUser() + ":" + getDevice().getPassword(); //$NON-NLS-1$
			connection.setRequestProperty(
					"Authorization", "Basic " //$NON-NLS-1$ //$NON-NLS-2$
							+ Base64.getEncoder().encodeToString(
									info.getBytes()));
		}
	}

	/**
	 * Verify the server certificate using the setting from the configured
	 * environment (if any).
	 * 
	 * @param connection
	 * @throws IOException
	 */
	protected void configureSSLConnection(HttpsURLConnection connection)
			throws IOException {
		SSLContext sslcontext = null;
		try {
			KeyManager[] keyManagers = createKeyManagers();
			sslcontext = SSLEnvironment.get().createSslContext(keyManagers);
		} catch (GeneralSecurityException e) {
			// Wrapped so that SSL setup failures reach callers through the IOException path and
			// end up as SecurityApplicationException in createTimestamp.
			IOException ioExcepion = new IOException();
			ioExcepion.initCause(e);
			throw ioExcepion;
		}
		connection.setSSLSocketFactory(sslcontext.getSocketFactory());
		// Without a device verifier, the connection keeps its default hostname check.
		if (getDevice().getHostnameVerifier() != null) {
			connection.setHostnameVerifier(getDevice().getHostnameVerifier());
		}
	}

	/**
	 * Without a selector, this returns no key managers, so no client certificate is offered. If
	 * the selector matches nothing, the call fails. If it matches several certificates, only the
	 * first is used.
	 */
	protected KeyManager[] createKeyManagers() throws GeneralSecurityException,
			IOException {
		IX509CertificateFilter filter = getDevice()
				.getTlsClientCertificateSelector();
		if (filter == null) {
			return new KeyManager[] {};
		}
		Iterator<IX509Certificate> iterator = IdCertificateProvider
				.get().lookupCertificates(filter);
		if (!iterator.hasNext()) {
			throw new GeneralSecurityException(Msg.getString(
					"HttpTimestampCreator.errorCertificateNotAvailable")); //$NON-NLS-1$
		}
		IX509PublicKeyCertificate clientCert = (IX509PublicKeyCertificate) iterator.next();
		Secret certPassword = getCertPassword(clientCert);
		KeyStore ks = createKeyStore(clientCert, CryptoTools.getChars(certPassword
				));
		KeyManagerFactory factory = KeyManagerFactory
				.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		// This must be the password the key entry was stored under in createKeyStore, or the key
		// managers cannot recover the key; both come from getCertPassword for the same
		// certificate.
		factory.init(ks, CryptoTools.getChars(certPassword));
		return factory.getKeyManagers();
	}

	protected KeyStore createKeyStore(IX509PublicKeyCertificate clientCert,
			char[] certPassword) throws GeneralSecurityException, IOException {
		KeyStore ks = KeyStore.getInstance("JKS"); //$NON-NLS-1$
		// Loading with null makes an empty in-memory store, which is required before any entry can
		// be set.
		ks.load(null, null);
		IPrivateKeyProvider keyProvider = PrivateKeyProviderTools
				.getKeyProvider(clientCert);
		Secret certPwd = getCertPassword(clientCert);
		try {
			PrivateKey privateKey = keyProvider.getPrivateKey(clientCert,
					new ConstantPasswordProvider(certPwd));
			// The private key is stored under a freshly generated alias, with a chain made of only
			// the client certificate.
			ks.setKeyEntry(VirtualKeyStoreTools.generateKeyStoreAlias(ks),
					privateKey, certPwd.getChars(),
					new Certificate[] { clientCert.toJavaCertificate() });
		} catch (UnrecoverableKeyException e) {
			// This turns into an unchecked exception rather than a GeneralSecurityException, so it
			// is not wrapped by configureSSLConnection.
			throw new IllegalStateException(
					Msg.getString("HttpTimestampCreator.errorCertificateNotAvailable")); //$NON-NLS-1$
		}
		ks.setCertificateEntry(CertificateTools.getSubjectLabel(clientCert),
				clientCert.toJavaCertificate());
		return ks;
	}

	public ITimestampResponse createTimestamp(ITimestampRequest request)
			throws SecurityApplicationException {
		// Matching is case-sensitive, and the cast relies on the request class fitting its format.
		// A null format falls through to the exception with the message "Unsupported request
		// format: null".
		if ("RFC3161".equals(request.getFormat())) { //$NON-NLS-1$
			return createTimestamp((RFC3161TimestampRequest) request);
		}
		if ("plain".equals(request.getFormat())) { //$NON-NLS-1$
			return createTimestamp((PlainTimestampRequest) request);
		}

		throw new SecurityApplicationException(
				"Unsupported request format: " + request.getFormat()); //$NON-NLS-1$
	}

	protected PlainTimestampResponse createTimestamp(
			PlainTimestampRequest request) throws SecurityApplicationException {
		try {
			MessageImprint messageImprint = MessageImprint.FACTORY
					.createNew();
			// The digest algorithm name is mapped to its OID for the message imprint.
			AlgorithmIdentifier messageIdentifier = AlgorithmIdentifier
					.create(DigestAlgorithm.lookupOID(request.getDigest()
							.getAlgorithmName()));
			messageImprint.setHashAlgorithm(messageIdentifier);
			messageImprint.setHashedMessage(request.getDigest().getBytes());
			TimeStampReq timeStampReq = TimeStampReq.FACTORY
					.createNew();
			timeStampReq.setMessageImprint(messageImprint);
			// Asks the TSA to include its certificate in the returned token.
			timeStampReq.setCertReq(true);
			// A uniformly random non-negative value below 2^64. It is kept so the reply can be
			// matched to this request.
			BigInteger nonce = new BigInteger(64, RANDOM);
			timeStampReq.setNonce(nonce);
			Log.log(Level.INFO, getDevice() + " request timestamp", new Object[] {}); //$NON-NLS-1$
			byte[] pkcsRequest = performRequest(timeStampReq.getDEREncoded(),
					getDevice().getUrl());
			Log.log(Level.INFO, getDevice() + " request timestamp", new Object[] {}); //$NON-NLS-1$
			TimeStampResp response = TimeStampResp.FACTORY
					.create(ASN1Tools.create(pkcsRequest));
			PKIStatusInfo status = response.getStatus();
			Log.log(Level.DEBUG, getDevice() + " PKI status: " + status.getStatus().intValue(), //$NON-NLS-1$
					new Object[] {});
			// GRANTED is the only status taken as success here; every other status, including ones
			// that carry a token, ends in an exception built from the status text.
			if (status.getStatus().intValue() == PKIStatus.GRANTED) {
				// The token is re-encoded as DER so it can be parsed into the CMS model that
				// TimestampToken reads.
				byte[] derData = response.getTimeStampToken().toASN1Primitive()
						.getEncoded("DER"); //$NON-NLS-1$
				CMS contentInfo = ASN1BasedTools.create(
						CMS.FACTORY, derData);
				ITimestampToken token = TimestampToken.create(contentInfo);
				logTimestamp(token);
				BigInteger responseNonce = token.getTimestampInfo().getNonce();
				// A reply whose nonce differs from the one sent is rejected even though its status
				// was GRANTED.
				if (!nonce.equals(responseNonce)) {
					throw new SecurityApplicationException(
							"Invalid response nonce: " + responseNonce + " (request nonce: " //$NON-NLS-1$ //$NON-NLS-2$
									+ nonce + ")"); //$NON-NLS-1$
				}
				return new PlainTimestampResponse(token);
			} else {
				// Status texts are joined with " / ", or "???" is used when there are none. For
				// example, status 2 with texts "a" and "b" gives the message "2: a / b".
				PKIFreeText text = status.getStatusString();
				StringBuilder sb = new StringBuilder();
				if (text == null || text.size() == 0) {
					sb.append("???"); //$NON-NLS-1$
				} else {
					for (int i = 0; i < text.size(); i++) {
						DERUTF8String utf8 = text.getStringAt(i);
						sb.append(utf8.getString());
						if (i < text.size() - 1) {
							sb.append(" / "); //$NON-NLS-1$
						}
					}
				}
				throw new SecurityApplicationException(status.getStatus()
						.intValue() + ": " + sb.toString()); //$NON-NLS-1$
			}
		} catch (IOException e) {
			// Transport and HTTP errors keep their message and become
			// SecurityApplicationException.
			throw new SecurityApplicationException(e.getMessage(), e);
		}
	}

	/**
	 * The encoded request is sent as is. The reply bytes go straight to RFC3161TimestampResponse,
	 * with no status or nonce check here.
	 */
	protected RFC3161TimestampResponse createTimestamp(
			RFC3161TimestampRequest request) throws SecurityApplicationException {
		Log.log(Level.INFO, getDevice() + " request timestamp", new Object[] {}); //$NON-NLS-1$
		try {
			byte[] pkcsRequest = performRequest(
					request.getEncoded(),
					getDevice().getUrl());
			return new RFC3161TimestampResponse(pkcsRequest);
		} catch (IOException e) {
			throw new SecurityApplicationException(e.getMessage(), e);
		}
	}

	/**
	 * Retrieve globally stored secret for a given certificate. If there is no
	 * secret in the {@link SecurityEnvironment}, use the password of this
	 * application's password provider.
	 * 
	 * @param certificate
	 * @return secret
	 */
	public Secret getCertPassword(IX509PublicKeyCertificate certificate) {
		String id = CertificateTools.getUniqueIdentifier(certificate);
		// Secrets are looked up by the certificate's unique identifier; the application's password
		// provider is the fallback.
		Secret secret = SecurityEnvironment.get().getSecret(id);
		if (secret == null) {
			secret = getPasswordProvider().getPassword();
		}
		return secret;
	}

	@Override
	public HttpTimestampDevice getDevice() {
		// The narrowing rests on the constructor, which accepts only an HttpTimestampDevice.
		return (HttpTimestampDevice) super.getDevice();
	}

	/**
	 * Builds the HTTP reason phrase (or "" when there is none) followed by the error body in
	 * parentheses with no space, for example "Unauthorized(denied)". Read failures are ignored, so
	 * this never throws an IOException.
	 */
	protected String getErrorMessage(HttpURLConnection httpConnection) {
		String message = null;
		try {
			message = httpConnection.getResponseMessage();
		} catch (IOException e) {
		}
		if (message == null) {
			message = ""; //$NON-NLS-1$
		}
		InputStream errorStream = httpConnection.getErrorStream();
		if (errorStream == null) {
			return message;
		}
		StringWriter writer = new StringWriter();
		try {
			InputStreamReader inputStreamReader;
			inputStreamReader = new InputStreamReader(errorStream);
			int res;
			res = inputStreamReader.read();
			while (res != -1) {
				writer.write(res);
				res = inputStreamReader.read();
			}
		} catch (IOException e) {
		} finally {
			StreamTools.close(errorStream);
		}
		return message + "(" + writer.toString() + ")"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	protected void logTimestamp(ITimestampToken token) {
		ITimestampInfo tstInfo = null;
		try {
			tstInfo = token.getTimestampInfo();
		} catch (IOException e) {
			Log.log(Level.WARN, getDevice() + " " + e.getMessage(), //$NON-NLS-1$
					new Object[] { e });
			return;
		}
		Date genTime = tstInfo.getGenTime();
		Log.log(Level.INFO, getDevice() + " timestamp time: " //$NON-NLS-1$
				+ DF.format(genTime), new Object[] {});
		Log.log(Level.INFO, getDevice() + " timestamp serial number: " //$NON-NLS-1$
				+ tstInfo.getSerialNumber(), new Object[] {});
	}

	public byte[] performRequest(byte[] pkcsRequest, String url)
			throws IOException {
		// When the device asks for synchronization, every request using the same lock object runs
		// one at a time; otherwise requests may overlap.
		if (getDevice().isSynchronizeRequests()) {
			synchronized (getDevice().getRequestLock()) {
				return basicPerformRequest(pkcsRequest, url);
			}
		} else {
			return basicPerformRequest(pkcsRequest, url);
		}
	}

}
