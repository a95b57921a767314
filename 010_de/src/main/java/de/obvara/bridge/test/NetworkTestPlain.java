/*
 * Does the echo check with a hand-built POST over HttpURLConnection through the default proxy,
 * sending the form body value=foo to base/service. It runs once over HTTP and once over HTTPS, and
 * the reply must be exactly "foo".
 */
package de.obvara.bridge.test;

import de.obvara.tools.yalf.api.ILogger;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.net.URL;

public class NetworkTestPlain extends Test {
	private static final ILogger Log = Test.Log;

	@Override
	protected void basicRun() throws Exception {
		try {
			call("http://service.vendor.example/webservice/test/v1","echo");
			finished("http");
		} catch (Exception e) {
			failed("http", e);
		}
		try {
			call("https://service.vendor.example/webservice/test/v1","echo");
			finished("https");
		} catch (Exception e) {
			failed("https", e);
		}
	}

	protected void call(String base, String services) throws Exception {
		Proxy proxy = ProxySelector.getDefault().select(new URI(base)).get(0);
		// The base and service name are joined with a slash, so passing "echo" appends "/echo".
		URL url = new URL(base +"/"+services);
		HttpURLConnection connection = (HttpURLConnection) url
				.openConnection(proxy);
		connection.setDoOutput(true);
		connection.setDoInput(true);
		connection.setRequestMethod("POST");
		connection.setRequestProperty("Content-Type",
				"application/x-www-form-urlencoded");
		connection.setUseCaches(false);
		// The body must be written before getResponseCode, because that call sends the request,
		// after which no more output can be written.
		connection.getOutputStream().write(
				"value=foo".getBytes());
		if (connection.getResponseCode() > 299) {
			throw new RuntimeException("result status "
					+ connection.getResponseCode());
		}
		InputStream inputStream = connection.getInputStream();
		byte[] buffer = new byte[100];
		int read = inputStream.read(buffer);
		// Only the bytes actually read are turned into the string, decoded with the platform
		// default charset.
		String s = new String(buffer, 0, read);
		if (!s.equals("foo")) {
			throw new RuntimeException("foo expected");
		}
		connection.disconnect();
	}
}
