/*
 * Sends timestamp requests to an HTTP or HTTPS time-stamping server and turns the replies into
 * response objects. createTimestamp picks a path by request format. RFC3161 requests are forwarded
 * as already-encoded bytes. Plain requests are built into a TimeStampReq with a random nonce, and
 * the returned token is parsed, logged and checked against that nonce. Both paths go through
 * performRequest, which can serialize calls on the device's lock, and then basicPerformRequest,
 * which sets up TLS and basic authentication, posts the bytes and reads the reply. The device
 * supplies the URL, credentials, hostname verifier, client certificate selector and
 * synchronization flag.
 */
package de.obvara.security.device.httptimestamp.app;

import de.obvara.asn1.cms.CMS;
import de.obvara.asn1.common.AlgorithmIdentifier;
import de.obvara.asn1.model.ASN1BasedTools;
import de.obvara.asn1.model.ASN1Tools;
import de.obvara.asn1.rfc3161.MessageImprint;
import de.obvara.asn1.rfc3161.TimeStampReq;
import de.obvara.asn1.rfc3161.TimeStampResp;
import de.obvara.security.algorithm.common.DigestAlgorithm;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.timestamp.CommonTimestampCreator;
import de.obvara.security.app.timestamp.ITimestampRequest;
import de.obvara.security.app.timestamp.ITimestampResponse;
import de.obvara.security.app.timestamp.PlainTimestampRequest;
import de.obvara.security.app.timestamp.PlainTimestampResponse;
import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.security.certificate.provider.standard.IdCertificateProvider;
import de.obvara.security.device.httptimestamp.device.HttpTimestampDevice;
import de.obvara.security.environment.SecurityEnvironment;
import de.obvara.security.method.cms.timestamp.TimestampToken;
import de.obvara.security.ssl.CertificateBasedKeyManagerProvider;
import de.obvara.security.timestamp.ITimestampInfo;
import de.obvara.security.timestamp.ITimestampToken;
import de.obvara.security.tsa.rfc3161.RFC3161TimestampRequest;
import de.obvara.security.tsa.rfc3161.RFC3161TimestampResponse;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.date.DateTools;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.ssl.IConfigurableSslContextProvider;
import de.obvara.tools.ssl.SslContextProvider;
import de.obvara.tools.ssl.SslTools;
import de.obvara.tools.stream.StreamTools;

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
import java.security.SecureRandom;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.Base64;
import java.util.Date;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.bouncycastle.asn1.DERUTF8String;
import org.bouncycastle.asn1.cmp.PKIFreeText;
import org.bouncycastle.asn1.cmp.PKIStatus;
import org.bouncycastle.asn1.cmp.PKIStatusInfo;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HttpTimestampCreator extends CommonTimestampCreator {

	private static final Logger Log = LoggerFactory.getLogger(HttpTimestampCreator.class);

	private static final DateTimeFormatter FORMATTER = DateTimeFormatter
			.ofLocalizedDateTime(FormatStyle.FULL);

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * One generator shared by all instances and threads for nonces; SecureRandom is thread-safe.
	 */
	private static final SecureRandom NONCE_RANDOM = new SecureRandom();

	public HttpTimestampCreator(HttpTimestampDevice device) {
		super(device);
	}

	/**
	 * Posts requestData as the body to url and returns the whole response body; any status other
	 * than 200 becomes an IOException carrying the reason phrase and error body. No locking
	 * happens here, so callers go through performRequest.
	 */
	protected byte[] basicPerformRequest(byte[] requestData, String url)
			throws IOException {
		OutputStream out = null;
		DataOutputStream dataOut = null;
		InputStream in = null;
		byte[] responseData;
		URL u = new URL(url);
		HttpURLConnection con = (HttpURLConnection) u.openConnection();
		// Only HTTPS connections get the custom socket factory; plain http skips TLS setup
		// entirely.
		if (con instanceof HttpsURLConnection) {
			configureSSLConnection((HttpsURLConnection) con);
		}
		con.setRequestProperty("Content-Type", "application/timestamp-query");
		con.setRequestProperty("Accept", "application/timestamp-reply");
		// Connect and read each give up after 10000 ms, so a silent server ends in an IOException
		// rather than a hang.
		con.setConnectTimeout(10000);
		con.setReadTimeout(10000);
		// This overridable hook runs after the fixed headers and timeouts; the default adds basic
		// authentication.
		configureConnection(con);
		con.setDoInput(true);
		// With doOutput set, opening the output stream turns the default GET into a POST.
		con.setDoOutput(true);
		try {
			out = con.getOutputStream();
			dataOut = new DataOutputStream(new BufferedOutputStream(out));
			dataOut.write(requestData);
		} finally {
			// Closing flushes the buffered request bytes, which must happen before getResponseCode
			// sends the request and waits for the reply.
			StreamTools.close(dataOut);
		}
		int responseCode = con.getResponseCode();
		Log.debug("timestamp server HTTP response " + responseCode);

		if (responseCode != HttpURLConnection.HTTP_OK) {
			String responseMsg = getErrorMessage(con);
			throw new IOException(responseMsg);
		}
		responseData = null;
		try {
			in = (InputStream) con.getContent();
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			for (int i = in.read(); i != -1; i = in.read()) {
				os.write(i);
			}
			responseData = os.toByteArray();
		} finally {
			StreamTools.close(in);
		}
		return responseData;
	}

	/**
	 * Adds the header only when both user and password are non-null; the value is Base64 of user,
	 * colon, password in the platform charset, e.g. user a and password b give "Basic YTpi".
	 */
	protected void configureConnection(HttpURLConnection con) {
		String s;
		String encoded;
		// Logged before the null check, so it appears even when no header is added.
		Log.debug("timestamp basic authentication for " + getDevice().getUser());
		if (getDevice().getUser() != null && getDevice().getPassword() != null) {
			s = getDevice().getUser() + ":" + getDevice().getPassword();
			encoded = Base64.getEncoder().encodeToString(s.getBytes());
			con.setRequestProperty("Authorization", "Basic " + encoded);
		}
	}

	/**
	 * A new SSL context is built for each connection; the hostname verifier is replaced only when
	 * the device supplies one, otherwise the connection keeps its default.
	 */
	protected void configureSSLConnection(HttpsURLConnection con) throws IOException {
		SSLContext sslContext = createSslContext();
		con.setSSLSocketFactory(sslContext.getSocketFactory());
		if (getDevice().getHostnameVerifier() != null) {
			con.setHostnameVerifier(getDevice().getHostnameVerifier());
		}
	}

	/**
	 * Without a client certificate selector the default context is used. With one, the key manager
	 * picks the client certificate through the provider and selector and gets key passwords from
	 * getCertificatePassword. GeneralSecurityException is wrapped so callers only handle
	 * IOException.
	 */
	protected SSLContext createSslContext() throws IOException {
		try {
			ICertificateProvider certificateProvider = IdCertificateProvider
					.get();
			IX509CertificateFilter certificateSelector = getDevice()
					.getTlsClientCertificateSelector();
			if (certificateSelector == null) {
				return SslTools.createSslContextDefault();
			} else {
				IConfigurableSslContextProvider sslContextProvider = SslContextProvider
						.get().createProvider();
				CertificateBasedKeyManagerProvider keyManagerProvider = new CertificateBasedKeyManagerProvider();
				keyManagerProvider.setCertificateProvider(certificateProvider);
				keyManagerProvider
						.setKeyPasswordProvider(cert -> getCertificatePassword(cert));
				keyManagerProvider.setSelector(certificateSelector);
				sslContextProvider.setKeyManagerProvider(keyManagerProvider);
				return sslContextProvider.createSslContext();
			}
		} catch (GeneralSecurityException e) {
			throw new IOException("error creating SSL context", e);
		}
	}

	/**
	 * Format names are compared case-sensitively, and each cast assumes the format matches the
	 * request class; any other format, including null, raises an exception naming it.
	 */
	public ITimestampResponse createTimestamp(ITimestampRequest request)
			throws SecurityApplicationException {
		if ("RFC3161".equals(request.getFormat())) {
			return createTimestamp((RFC3161TimestampRequest) request);
		}
		if ("plain".equals(request.getFormat())) {
			return createTimestamp((PlainTimestampRequest) request);
		}
		throw new SecurityApplicationException("Unsupported request format: "
				+ request.getFormat());
	}

	protected PlainTimestampResponse createTimestamp(
			PlainTimestampRequest request) throws SecurityApplicationException {
		PKIStatusInfo statusInfo;
		byte[] responseData;
		try {
			MessageImprint messageImprint = MessageImprint.FACTORY
					.createNew();
			// The digest's algorithm name is mapped to an OID for the message imprint's hash
			// algorithm.
			String algorithmOid = DigestAlgorithm.lookupOID(request.getDigest()
					.getAlgorithmName());
			messageImprint.setHashAlgorithm(AlgorithmIdentifier
					.create(algorithmOid));
			messageImprint.setHashedMessage(request.getDigest().getBytes());
			TimeStampReq timeStampReq = TimeStampReq.FACTORY
					.createNew();
			timeStampReq.setMessageImprint(messageImprint);
			// Asks the server to include its certificate in the returned token.
			timeStampReq.setCertReq(true);
			// 63 random bits give a value from 0 to 2^63-1, never negative and within a signed
			// long; it ties the reply to this request.
			BigInteger nonce = new BigInteger(63, NONCE_RANDOM);
			timeStampReq.setNonce(nonce);

			Log.info(getDevice() + " request timestamp");
			byte[] requestData = timeStampReq.getDEREncoded();
			responseData = performRequest(requestData, getDevice().getUrl());

			Log.info(getDevice() + " request timestamp");
			TimeStampResp response = TimeStampResp.FACTORY
					.create(ASN1Tools.create(responseData));
			statusInfo = response.getStatus();
			Log.debug(getDevice() + " PKI status: "
					+ statusInfo.getStatus().intValue());

			// Only GRANTED (0) is accepted; every other status, including granted with
			// modifications, falls through to the error built after the try block.
			if (statusInfo.getStatus().intValue() == PKIStatus.GRANTED) {
				// The token is re-encoded as DER so it can be parsed into a CMS structure.
				byte[] bytes = response.getTimeStampToken().toASN1Primitive()
						.getEncoded("DER");
				CMS cms = ASN1BasedTools.create(CMS.FACTORY, bytes);
				ITimestampToken ts = TimestampToken.create(cms);
				logTimestamp(ts);

				BigInteger responseNonce = ts.getTimestampInfo().getNonce();
				// A token without a nonce fails too, since equals(null) is false.
				if (!nonce.equals(responseNonce)) {
					throw new SecurityApplicationException(
							"Invalid response nonce: " + responseNonce
									+ " (request nonce: " + nonce + ")");
				}
				return new PlainTimestampResponse(ts);
			}
		} catch (IOException e) {
			throw new SecurityApplicationException(e.getMessage(), e);
		}
		// The message is the status code, then the status texts joined by " / ", or "???" when
		// there are none; e.g. status 2 with texts "bad alg" and "rejected" gives "2: bad alg /
		// rejected".
		PKIFreeText statusString = statusInfo.getStatusString();
		StringBuilder sb = new StringBuilder();
		if (statusString == null || statusString.size() == 0) {
			sb.append("???");
		} else {

			for (int i = 0; i < statusString.size(); i++) {
				DERUTF8String c = statusString.getStringAt(i);
				sb.append(c.getString());
				if (i < statusString.size() - 1) {
					sb.append(" / ");
				}
			}
		}
		throw new SecurityApplicationException(statusInfo.getStatus().intValue()
				+ ": " + sb.toString());
	}

	/**
	 * The request bytes are forwarded unchanged and the raw reply is wrapped without checking its
	 * status or nonce here.
	 */
	protected RFC3161TimestampResponse createTimestamp(
			RFC3161TimestampRequest request) throws SecurityApplicationException {
		Log.info(getDevice() + " request timestamp");
		byte[] response;
		try {
			response = performRequest(request.getEncoded(), getDevice().getUrl());
		} catch (IOException e) {
			throw new SecurityApplicationException(e.getMessage(), e);
		}
		return new RFC3161TimestampResponse(response);
	}

	/**
	 * Looks up the key password in the security environment under the certificate's unique
	 * identifier, and falls back to the password provider when none is stored.
	 */
	protected Secret getCertificatePassword(
			IX509PublicKeyCertificate certificate) {
		String id = CertificateTools.getUniqueIdentifier(certificate);
		Secret password = SecurityEnvironment.get().getSecret(id);
		if (password == null) {
			password = getPasswordProvider().getPassword();
		}
		return password;
	}

	@Override
	public HttpTimestampDevice getDevice() {
		return (HttpTimestampDevice) super.getDevice();
	}

	/**
	 * Builds the reason phrase, which is empty when unavailable, followed by the error body in
	 * parentheses, e.g. "Unauthorized(denied)". Read errors are swallowed, so the body may be
	 * partial; the reader uses the platform charset.
	 */
	protected String getErrorMessage(HttpURLConnection con) {
		String responseMsg, result;
		InputStream in;
		responseMsg = null;
		try {
			responseMsg = con.getResponseMessage();
		} catch (IOException e) {
		}
		if (responseMsg == null) {
			responseMsg = "";
		}
		result = responseMsg;
		in = con.getErrorStream();
		// With no error body only the reason phrase is returned.
		if (in == null) {
			return result;
		}
		StringWriter w = new StringWriter();
		try {
			InputStreamReader r = new InputStreamReader(in);
			for (int i = r.read(); i != -1; i = r.read()) {
				w.write(i);
			}
		} catch (IOException e) {
		} finally {
			StreamTools.close(in);
		}
		result = result + "(" + w.toString() + ")";
		return result;
	}

	/**
	 * Logs the generation time and serial number; if the token info cannot be decoded, a warning
	 * is logged and nothing else.
	 */
	protected void logTimestamp(ITimestampToken timestamp) {
		ITimestampInfo tsInfo;
		try {
			tsInfo = timestamp.getTimestampInfo();
		} catch (IOException e) {
			Log.warn(getDevice() + " " + e.getMessage(), e);
			return;
		}

		Date date = tsInfo.getGenTime();
		// FULL style needs a time zone, so the Date is converted to a ZonedDateTime before
		// formatting.
		Log.info(getDevice() + " timestamp time: "
				+ FORMATTER.format(DateTools.toZonedDateTime(date)));
		Log.info(getDevice() + " timestamp serial number: "
				+ tsInfo.getSerialNumber());
	}

	/**
	 * When the device asks for it, requests are serialized on the device's lock, so only one is in
	 * flight per lock; otherwise calls run concurrently.
	 */
	public byte[] performRequest(byte[] requestData, String url)
			throws IOException {
		if (getDevice().isSynchronizeRequests()) {
			synchronized (getDevice().getRequestLock()) {
				return basicPerformRequest(requestData, url);
			}
		} else {
			return basicPerformRequest(requestData, url);
		}
	}
}
