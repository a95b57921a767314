/*
 * Checks that a fixed bridge endpoint is reachable over HTTPS through the default proxy and
 * answers with a known marker text. Either outcome is recorded as a result labelled "http".
 */
package de.obvara.bridge.test;

import de.obvara.tools.yalf.api.ILogger;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.net.URL;

public class NetworkTestBridge extends Test {
	private static final ILogger Log = Test.Log;

	@Override
	protected void basicRun() throws Exception {
		try {
			call("https://bridge.vendor.example:15930/bridge/app/welcome");
			finished("http");
		} catch (Exception e) {
			failed("http", e);
		}
	}

	protected void call(String path)
			throws Exception {
		// Uses the first proxy the default selector returns for this URI, which may be a direct
		// connection.
		Proxy proxy = ProxySelector.getDefault().select(new URI(path)).get(0);
		URL url = new URL(path);
		HttpURLConnection connection = (HttpURLConnection) url.openConnection(proxy);
		try {
			connection.setDoOutput(true);
			connection.setDoInput(true);
			connection.setRequestMethod("GET");
			connection.setUseCaches(false);
			// Any status of 300 or above, including redirects, counts as unreachable.
			if (connection.getResponseCode() > 299) {
				throw new RuntimeException(
						"bridge.vendor.example not reachable ("+connection.getResponseCode()+")");
			}
			InputStream inputStream = connection.getInputStream();
			byte[] buffer = new byte[1000];
			// The marker must appear within the first single read of up to 1000 bytes.
			inputStream.read(buffer);
			if (!new String(buffer).contains("cloud suite bridge")) {
				throw new RuntimeException(
						"bridge.vendor.example not reachable ("+connection.getResponseCode()+")");
			}
		} finally {
			connection.disconnect();
		}
	}
}
