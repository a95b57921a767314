package de.obvara.uls.kernel;

import java.net.HttpURLConnection;

/**
 * The answer of the servlet layer to one packet: HTTP status, content type and body.
 */
public class ULSResponse {

	private final int status;

	private final String contentType;

	private final byte[] content;

	/**
	 * content is stored as given.
	 */
	public ULSResponse(int status, String contentType, byte[] content) {
		super();
		this.status = status;
		this.contentType = contentType;
		this.content = content;
	}

	public byte[] getContent() {
		return content;
	}

	public String getContentType() {
		return contentType;
	}

	public int getStatus() {
		return status;
	}

	/**
	 * @return true for a 2xx status.
	 */
	public boolean isOk() {
		return status >= 200 && status < 300;
	}

	/**
	 * @return true if the service asked to try the packet again later (503).
	 */
	public boolean isRetry() {
		// 503 is the only status that ULSListener.dispatch retries.
		return status == HttpURLConnection.HTTP_UNAVAILABLE;
	}

}
