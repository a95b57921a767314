/*
 * Posts CSC API v1 requests as JSON to paths below a base WebTarget and returns the decoded
 * responses or parts of them. Each public method builds its request record and delegates to post,
 * which adds the caller's headers. When the call fails with an HTTP error status, post turns it
 * into a CscException whose message uses the server's error body when it is readable.
 * getCredentialIds follows page tokens across several calls.
 */
package de.obvara.security.device.csc.client;

import de.obvara.security.device.csc.client.impl.ErrorResponse;
import de.obvara.security.device.csc.client.impl.v1.CertificatesOption;
import de.obvara.security.device.csc.client.impl.v1.CredentialInfoRequest;
import de.obvara.security.device.csc.client.impl.v1.CredentialInfoResponse;
import de.obvara.security.device.csc.client.impl.v1.InfoRequest;
import de.obvara.security.device.csc.client.impl.v1.InfoResponse;
import de.obvara.security.device.csc.client.impl.v1.ListCredentialsRequest;
import de.obvara.security.device.csc.client.impl.v1.ListCredentialsResponse;
import de.obvara.security.device.csc.client.impl.v1.SignHashRequest;
import de.obvara.security.device.csc.client.impl.v1.SignHashResponse;

import jakarta.ws.rs.ProcessingException;
import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.client.Entity;
import jakarta.ws.rs.client.Invocation;
import jakarta.ws.rs.client.WebTarget;
import jakarta.ws.rs.core.Response;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CscClient {

	/**
	 * Page size requested per credentials/list call.
	 */
	private static final int MAX_RESULTS = 100;

	/**
	 * Bounds the paging loop even if the server keeps returning page tokens, so at most 100 × 100
	 * = 10000 IDs are collected.
	 */
	private static final int MAX_RESULT_PAGES = 100;

	private Logger logger = LoggerFactory.getLogger(getClass());

	private WebTarget api;

	public CscClient(final WebTarget api) {
		this.api = api;
	}

	public InfoResponse getServiceInfo(final Map<String, Object> headers) throws CscException {
		this.logger.trace("Requesting service info: headers={}", headers);
		final InfoRequest request = new InfoRequest();
		return post("info", request, headers, InfoResponse.class);
	}

	public List<String> getCredentialIds(final String userId, final Map<String, Object> headers) throws CscException {
		this.logger.trace("Requesting credential IDs: userId={}, headers={}", userId, headers);
		final List<String> credentialIds = new ArrayList<>();
		ListCredentialsRequest request = new ListCredentialsRequest(userId, MAX_RESULTS);
		int pageCount = 0;
		// The do-while always sends the first request. A server returning three pages followed by
		// a null token causes exactly three calls.
		do {
			final ListCredentialsResponse response = post("credentials/list", request, headers,
					ListCredentialsResponse.class);
			credentialIds.addAll(response.credentialIds());
			request = request.withPageToken(response.nextPageToken());
		} while (++pageCount < MAX_RESULT_PAGES && request.pageToken() != null);
		return credentialIds;
	}

	public CredentialInfoResponse getCredentialInfo(final String credentialId, final Map<String, Object> headers)
			throws CscException {
		this.logger.trace("Requesting credential infos: credentialId={}, headers={}", credentialId, headers);
		// CHAIN asks for the full certificate chain along with the credential details.
		final CredentialInfoRequest request = new CredentialInfoRequest(credentialId, CertificatesOption.CHAIN, true,
				true);
		return post("credentials/info", request, headers, CredentialInfoResponse.class);
	}

	public List<byte[]> sign(final String credentialId, final String hashAlgorithmOid, final List<byte[]> hashes,
			final String signatureAlgorithmOid, final byte[] signatureAlgorithmParameters, final String sad,
			final Map<String, Object> headers) throws CscException {
		this.logger.trace(
				"Creating signature: credentialId={}, hashAlgorithm={}, #hashes={}, signatureAlgorithm={}, signatureAlgorithmParameters={}, headers={}",
				credentialId, //
				hashAlgorithmOid, //
				hashes.size(), //
				signatureAlgorithmOid, //
				signatureAlgorithmParameters == null //
						? null
						: Base64.getEncoder().encodeToString(signatureAlgorithmParameters), //
				headers);
		// The SAD, typically the access token from an authorizeSignature conversation, is sent
		// with the request but kept out of the trace log above.
		final SignHashRequest request = new SignHashRequest(credentialId, sad, hashes, hashAlgorithmOid,
				signatureAlgorithmOid, signatureAlgorithmParameters);
		final SignHashResponse response = post("signatures/signHash", request, headers, SignHashResponse.class);
		return response.signatures();
	}

	private <T> T post(final String path, final Object obj, final Map<String, Object> headers,
			final Class<T> entityClass) throws CscException {
		final Invocation.Builder invocation = this.api.path(path).request();
		// The headers map must not be null; each entry becomes one request header.
		headers.forEach(invocation::header);
		try {
			return invocation.post(Entity.json(obj), entityClass);
		} catch (final WebApplicationException e) {
			// Try-with-resources closes the error response on every exit path.
			try (Response response = e.getResponse()) {
				final int httpStatus = response.getStatus();
				if (response.hasEntity()) {
					try {
						// If the body cannot be read as an ErrorResponse, the ProcessingException
						// is swallowed and the status-only message below is used.
						final ErrorResponse errorResponse = response.readEntity(ErrorResponse.class);
						String error = errorResponse.error();
						if (error == null) {
							error = "<unknown>";
						}
						String errorDescription = errorResponse.errorDescription();
						if (errorDescription == null) {
							errorDescription = "<no description>";
						}
						// Status 400 with error "invalid_request" and no description gives
						// "invalid_request: <no description> (HTTP status 400)".
						throw new CscException(String.format("%s: %s (HTTP status %d)", error, errorDescription,
								httpStatus), e);
					} catch (final ProcessingException e1) {
						// entity is no error response, report the status only
					}
				}
				throw new CscException(String.format("Request failed (HTTP status %d)", httpStatus), e);
			}
		}
	}

}
