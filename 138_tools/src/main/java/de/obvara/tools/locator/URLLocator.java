package de.obvara.tools.locator;

import de.obvara.tools.file.PathTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;

/**
 * A read only {@link ILocator} for the resource at an {@link URL}.
 */
public class URLLocator extends AbstractLocator<URL> {

	private final URL url;

	public URLLocator(URL url) {
		super();
		this.url = url;
		setReadOnly();
	}

	@Override
	public void delete() throws IOException {
		throw new IOException("unsupported operation"); //$NON-NLS-1$
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof URLLocator)) {
			return false;
		}
		// Equality and hash use the external form rather than URL.equals, which may resolve host
		// names over the network.
		return url.toExternalForm().equals(
				((URLLocator) obj).url.toExternalForm());
	}

	@Override
	public boolean exists() {
		try {
			URLConnection connection = url.openConnection();
			if (connection instanceof HttpURLConnection) {
				HttpURLConnection http = (HttpURLConnection) connection;
				// For HTTP a HEAD request avoids loading the body; only 2xx codes count as
				// existing.
				http.setRequestMethod("HEAD"); //$NON-NLS-1$
				int code = http.getResponseCode();
				http.disconnect();
				return code >= 200 && code < 300;
			}
			// Other protocols are probed by opening and closing the stream; any IOException means
			// the resource does not exist.
			connection.getInputStream().close();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	public ILocator<URL> getChild(String name) {
		try {
			String external = url.toExternalForm();
			return new URLLocator(new URL(PathTools.withTrailingSeparator(
					external) + name));
		} catch (MalformedURLException e) {
			return null;
		}
	}

	@Override
	public String getFullName() {
		return url.toExternalForm();
	}

	@Override
	public InputStream getInputStream() throws IOException {
		return url.openStream();
	}

	@Override
	public long getLength() throws IOException {
		URLConnection connection = url.openConnection();
		// -1 when the server reports no length.
		return connection.getContentLengthLong();
	}

	@Override
	public String getName() {
		return PathTools.getName(url.getPath());
	}

	@Override
	public OutputStream getOutputStream() throws IOException {
		throw new IOException("unsupported operation"); //$NON-NLS-1$
	}

	@Override
	public ILocator<URL> getParent() {
		String parent = PathTools.getParent(url.getPath());
		if (parent == null) {
			return null;
		}
		try {
			return new URLLocator(new URL(url, PathTools
					.withTrailingSeparator(parent)));
		} catch (MalformedURLException e) {
			return null;
		}
	}

	@Override
	public String getPath() {
		return url.getPath();
	}

	@Override
	public int hashCode() {
		return url.toExternalForm().hashCode();
	}

	@Override
	public boolean isDirectory() {
		// A URL counts as a directory only if its path ends in "/".
		return url.getPath().endsWith("/"); //$NON-NLS-1$
	}

	@SuppressWarnings("unchecked")
	@Override
	public ILocator<URL>[] listLocators(ILocatorNameFilter filter)
			throws IOException {
		// URLs cannot be listed, so this is always empty.
		return new ILocator[0];
	}

	@Override
	public void rename(String newName) throws IOException {
		throw new IOException("unsupported operation"); //$NON-NLS-1$
	}

	@Override
	public java.net.URI toURI() {
		try {
			return url.toURI();
		} catch (URISyntaxException e) {
			return null;
		}
	}

	@Override
	public URL toURL() {
		return url;
	}
}
