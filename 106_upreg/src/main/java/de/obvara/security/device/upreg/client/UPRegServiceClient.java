package de.obvara.security.device.upreg.client;

import jakarta.ws.rs.ProcessingException;
import jakarta.ws.rs.client.Entity;
import jakarta.ws.rs.client.WebTarget;
import jakarta.ws.rs.core.GenericType;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import java.net.URI;
import java.util.List;

/**
 * The Z-B service client to be used on client-side.
 *
 */
public class UPRegServiceClient {

	private WebTarget endpoint;

	/**
	 * Constructor.
	 *
	 * @param endpoint the JAX-RS {@link WebTarget} for the endpoint to connect to
	 */
	public UPRegServiceClient(WebTarget endpoint) {
		super();
		this.endpoint = endpoint;
	}

	/**
	 * Call the ping endpoint.
	 *
	 * @throws UPRegServiceException on any service error
	 */
	public void ping() throws UPRegServiceException {
		// try-with-resources closes the Response and releases the connection on success and on
		// error.
		try (Response response = endpoint
				.path("zulab/ping")
				.request(MediaType.APPLICATION_JSON_TYPE)
				.buildGet()
				.invoke()) {
			throwOnError(response);
		}
	}

	/**
	 * Start 1 or more transactions with the UPA service.
	 *
	 * Each transaction allows to call the {@link #getAuthenticateEndpoint()} to
	 * start a signature.
	 *
	 * The response contains a zb-token which can be directly used to call the
	 * {@link #rt1Generate(Rt1GenerateRequest)} and
	 * {@link #rt2Sign(Rt2SignRequest)} service operations.
	 *
	 * @param numRequests the number of transactions
	 * @return the {@link TokenPair}s
	 * @throws UPRegServiceException on any service error
	 */
	public List<TokenPair> startTransactions(int numRequests) throws UPRegServiceException {
		StartTransactionsRequest request = new StartTransactionsRequest(numRequests);
		try (Response response = endpoint
				.path("zulab/startTransactions")
				.request(MediaType.APPLICATION_JSON_TYPE)
				.buildPost(Entity.json(request))
				.invoke()) {
			// Check the status before reading the entity, because an error body does not map to a
			// list of TokenPair.
			throwOnError(response);
			List<TokenPair> tokenPairs = response.readEntity(new GenericType<List<TokenPair>>() {
			});
			if (tokenPairs == null) {
				throw new UPRegServiceException("Got empty service response");
			}
			// Each requested transaction must get exactly one pair; e.g. asking for 3 and getting
			// 2 fails here rather than returning a short list.
			if (tokenPairs.size() != numRequests) {
				throw new UPRegServiceException(
						String.format(
								"Expected %d token pairs, but got %d", numRequests, tokenPairs.size()));
			}
			return tokenPairs;
		}
	}

	/**
	 * @return the endpoint for the UPA authentication service
	 */
	public URI getAuthenticateEndpoint() {
		// Only builds a URI from the base target; no request is sent.
		return endpoint.getUriBuilder().path("zulab/authenticate").build();
	}

	/**
	 * Call the rt1-generate service operation.
	 *
	 * @param request a {@link Rt1GenerateRequest}
	 * @return the {@link Rt1GenerateResponse} to the request
	 * @throws UPRegServiceException on any service error
	 */
	public Rt1GenerateResponse rt1Generate(Rt1GenerateRequest request) throws UPRegServiceException {
		Rt1GenerateResponse rt1GenerateResponse = post("zulab/rt1-generate", request,
				Rt1GenerateResponse.class);
		// A null entity, such as a missing body, is turned into an exception so callers never get
		// null back.
		if (rt1GenerateResponse == null) {
			throw new UPRegServiceException("Got empty service response");
		}
		return rt1GenerateResponse;
	}

	/**
	 * Call the rt2-sign service operation.
	 *
	 * @param request a {@link Rt2SignRequest}
	 * @return the {@link Rt2SignResponse} to the request.
	 * @throws UPRegServiceException on any service error
	 */
	public Rt2SignResponse rt2Sign(Rt2SignRequest request) throws UPRegServiceException {
		Rt2SignResponse response = post("zulab/rt2-sign", request, Rt2SignResponse.class);
		// Same null guard as rt1Generate, so callers never get null back.
		if (response == null) {
			throw new UPRegServiceException("Got empty response");
		}
		return response;
	}

	/**
	 * Shared POST helper. JSON goes in and out, and the status is checked before the body is read.
	 */
	private <Q, R> R post(String path, Q request, Class<R> responseType)
			throws UPRegServiceException {
		try (Response response = endpoint
				.path(path)
				.request(MediaType.APPLICATION_JSON_TYPE)
				.buildPost(Entity.json(request))
				.invoke()) {
			throwOnError(response);
			// The caller checks for a null entity.
			return response.readEntity(responseType);
		}
	}

	private void throwOnError(Response response) throws UPRegServiceException {
		Response.StatusType status = response.getStatusInfo();
		// Any 2xx status counts as success; redirects and all other statuses go to the error path.
		if (status.getFamily() == Response.Status.Family.SUCCESSFUL) {
			return;
		}
		try {
			// Error bodies that are not a valid ErrorInfo, such as HTML or missing required
			// fields, raise a ProcessingException and reach the catch below.
			ErrorInfo error = response.readEntity(ErrorInfo.class);
			String message = error == null ? String.format(
					"Request failed [HTTP status %d]",
					status.getStatusCode()) : String.format(
							"%d: %s [HTTP status %d]",
							error.getErrorCode(),
							error.getDescription(),
							status.getStatusCode());
			// This throw is a UPRegServiceException, not a ProcessingException, so the catch below
			// does not intercept it.
			throw new UPRegServiceException(message, error);
		}
		catch (ProcessingException exception) {
			String message = String.format(
					"Unknown error [HTTP status %d]",
					status.getStatusCode());
			// Keeps the mapping failure as the cause, with only the HTTP status known.
			throw new UPRegServiceException(message, exception);
		}
	}
}
