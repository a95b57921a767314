package de.obvara.security.tl.tools;

import de.obvara.remote.core.RemoteCallConfigurationException;
import de.obvara.remote.http.rpc.HttpRemoteContext;
import de.obvara.security.tl.manager.TrustedListDirectory;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.digest.IDigestSupport;
import de.obvara.tools.hex.HexTools;
import de.obvara.tools.locator.ByteArrayLocator;
import de.obvara.tools.locator.ILocator;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class wraps a single TSL XML file that is retrieved via download. It
 * provides the ability to download the TSL XML itself as well as its
 * accompanying SHA-256 digest (usually derived from the TSL xml url).
 * 
 */
public class TSLRemoteTarget implements IDigestSupport {

	/**
	 * Raw bytes of one GET together with the response's content type and encoding, each null if
	 * the header is absent.
	 */
	public static class DownloadResult {

		private final byte[] data;

		private String contentType;
		private String contentEncoding;

		private String source;

		public DownloadResult(byte[] data, String source) {
			super();
			this.data = data;
			this.source = source;
		}

		public String getContentEncoding() {
			return contentEncoding;
		}

		public String getContentType() {
			return contentType;
		}

		public byte[] getData() {
			return data;
		}

		public String getSource() {
			return source;
		}

		public void setContentEncoding(String contentEncoding) {
			this.contentEncoding = contentEncoding;
		}

		public void setContentType(String contentType) {
			this.contentType = contentType;
		}

		/**
		 * Names the locator after the source URL.
		 */
		public ILocator toLocator() {
			return new ByteArrayLocator(getData(),
					TrustedListDirectory.urlToFilename(getSource()));
		}

	}

	private static final Logger Log = LoggerFactory
			.getLogger(TSLRemoteTarget.class);

	private String url;

	// explicit URL for a digest value. Will be derived from the url, if not
	// set in a meaningful way
	private String digestUrl;

	/**
	 * create an instance on downloading <code>url</code>
	 * 
	 * @param url
	 */
	public TSLRemoteTarget(String url) {
		super();
		this.url = url;
	}

	/**
	 * Only status 200 is accepted, and any other status becomes an IOException. The entity is
	 * consumed in finally, so it is released on every path, including errors.
	 */
	protected DownloadResult basicDownload(String url, int connectTimeout,
			int readTimeout) throws IOException {
		HttpEntity entity = null;
		try (HttpRemoteContext context = new HttpRemoteContext()) {
			context.setConnectionTimeout(connectTimeout);
			context.setSocketTimeout(readTimeout);
			context.setSslCertificateVerification(true);
			context.setSslHostVerification(true);
			HttpGet method = new HttpGet(url);
			HttpClient client = context.getHttpClient();
			HttpResponse response = client.execute(method);
			entity = response.getEntity();
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				throw new IOException("HTTP GET failed with: "
						+ response.getStatusLine());
			}
			byte[] bytes = EntityUtils.toByteArray(entity);
			DownloadResult result = new DownloadResult(bytes, getUrl());
			result.setContentType(entity.getContentType() == null ? null
					: entity.getContentType().getValue());
			result.setContentEncoding(entity.getContentEncoding() == null ? null
					: entity.getContentEncoding().getValue());

			return result;
		} catch (RemoteCallConfigurationException e) {
			// illegal state in httpclient config
			throw new IOException(e);
		} finally {
			EntityUtils.consumeQuietly(entity);
		}
	}

	/**
	 * For example, "list.xml" becomes "list.sha2" and "list" becomes "list.sha2". Only a lowercase
	 * ".xml" suffix is replaced.
	 */
	protected String deriveDigestUrl() {
		String digestUrl = getUrl();
		if (digestUrl.endsWith(".xml")) {
			digestUrl = digestUrl.substring(0, digestUrl.length() - 4) + ".sha2";
		} else {
			digestUrl = digestUrl + ".sha2";
		}
		return digestUrl;
	}

	/**
	 * Perform an actual download of <code>url</code>.
	 * 
	 * @return The data downloaded from <code>url</code>
	 * @throws IOException
	 *             if the operation fails
	 */
	public DownloadResult download() throws IOException {
		return basicDownload(getUrl(), 5000, 30000);
	}

	/**
	 * Perform an actual download of the SHA-256 digest for the url and parse
	 * it, hex decoding it if given as a hex string.
	 * 
	 * @return The parsed SHA-256 digest or null if anything goes wrong.
	 */
	public IDigest getDigest() {
		String digestUrl = getDigestUrl();
		try {
			DownloadResult downloadResult = basicDownload(digestUrl, 1000,
					3000);
			byte[] digestData = downloadResult.getData();
			// A SHA-256 value is 32 bytes, so 64 bytes of data are taken as its hex form and
			// decoded. Data of any other length is passed on as raw bytes.
			if (digestData.length == 64) {
				digestData = HexTools.hexStringToBytes(new String(digestData));
			}
			return DigestTools.createDigest("SHA-256", digestData);
		} catch (Exception e) {
			// Any failure, including a non-200 status or bad hex, yields null and is logged only
			// at trace level.
			Log.trace("Cannot read digest for {} ({})", getUrl(),
					e.getMessage());
			return null;
		}
	}

	/**
	 * Once derived, the value is cached. A later setUrl has no effect on it unless
	 * setDigestUrl(null) is called first.
	 */
	public String getDigestUrl() {
		// delayed initialization in case url changed
		if (digestUrl == null) {
			digestUrl = deriveDigestUrl();
		}
		return digestUrl;
	}

	public String getUrl() {
		return url;
	}

	/**
	 * @param digestUrl
	 *            explicitly set the digest url. <code>null</code> is allowed to
	 *            derive the url from the TSL url
	 */
	public void setDigestUrl(String digestUrl) {
		this.digestUrl = digestUrl;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
