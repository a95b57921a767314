/*
 * Performs one-shot HTTP transfers with Apache HttpClient. get downloads a whole response body
 * into an in-memory locator, and post uploads a locator as a single multipart part. Each call
 * builds its own client from StandardHttpClientBuilder and closes it in finally, so no connection
 * state is shared between calls. Any status other than 200, including other 2xx codes such as 204,
 * ends in an IOException carrying the status line.
 */
package de.obvara.tools.http.client;

import de.obvara.tools.http.common.HttpTools;
import de.obvara.tools.http.httpcomponents.LocatorBody;
import de.obvara.tools.http.httpcomponents.StandardHttpClientBuilder;
import de.obvara.tools.locator.ByteArrayLocator;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.LocatorTools;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * A compact HTTP client implementation.
 * <p>
 * The agent can be used to handle http(s) request from a client standpoint<br>
 */
public class HttpAgent {

	/**
	 * Perform a GET request on {@code url}.
	 * 
	 * @param url
	 * @return The received locator
	 * @throws IOException
	 */
	public static ILocator get(String url) throws IOException {
		HttpGet method = new HttpGet(url);
		// Uses a fresh client per call; it is closed in the finally block even when execute or the
		// status check throws.
		CloseableHttpClient client = new StandardHttpClientBuilder().build();
		HttpResponse response = null;
		HttpEntity entity = null;
		try {
			// Execute the method.
			response = client.execute(method);
			entity = response.getEntity();
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				throw new IOException("HTTP GET failed with: "
						+ response.getStatusLine());
			}
			// Uses ISO-8859-1 as the charset when the Content-Type header has no charset
			// parameter.
			String charset = HttpTools.getHeaderElementParam(
					entity.getContentType(), "charset",
					StandardCharsets.ISO_8859_1.name());
			// Falls back to the name "temp.file" when Content-Disposition gives no filename.
			String filename = HttpTools.getContentDispositionParamFilename(
					response.getAllHeaders(), "temp.file");
			// Reads the entire body into memory, so the response size is limited by the heap.
			byte[] bytes = EntityUtils.toByteArray(entity);
			ByteArrayLocator result = new ByteArrayLocator(bytes, filename);
			result.setCharset(charset);
			return result;
		} finally {
			// Consumes any remaining body before closing. entity is still null if execute threw,
			// which EntityUtils.consume ignores.
			EntityUtils.consume(entity);
			client.close();
		}
	}

	public static void post(String url, ILocator content) throws IOException {
		HttpPost method = new HttpPost(url);
		MultipartEntityBuilder builder = MultipartEntityBuilder.create();
		// Names the single multipart part after the locator's base name.
		builder.addPart(LocatorTools.getBaseName(content), new LocatorBody(
				content));
		method.setEntity(builder.build());

		CloseableHttpClient client = new StandardHttpClientBuilder().build();
		HttpResponse response = null;
		HttpEntity entity = null;
		try {
			// Execute the method.
			response = client.execute(method);
			entity = response.getEntity();
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				throw new IOException("HTTP POST failed with: "
						+ response.getStatusLine());
			}
		} finally {
			EntityUtils.consume(entity);
			client.close();
		}
	}

	private HttpAgent() {
		super();
	}

}
