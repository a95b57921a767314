package de.obvara.security.device.upreg.client;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The client request to the /startTransactions resource operation.
 */
public class StartTransactionsRequest {

	/**
	 * How many transactions, and so token pairs, the service is asked for.
	 */
	@JsonProperty("num-requests")
	private int numRequests;

	/**
	 * Constructor.
	 *
	 * @param numRequests the number of transactions to start
	 */
	public StartTransactionsRequest(int numRequests) {
		super();
		// The value is not checked, so 0 or negative counts go out as given. A value of 3 is
		// serialized as {"num-requests": 3}.
		this.numRequests = numRequests;
	}

	/**
	 * @return the number of transactions to start
	 */
	public int getNumRequests() {
		return numRequests;
	}
}
