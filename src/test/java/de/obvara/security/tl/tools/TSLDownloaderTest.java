package de.obvara.security.tl.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rentatix.claptz.stage.main.DesktopProbe;

import de.obvara.security.tl.TestTrustedLists;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the downloader's main in its own JVM whose host name lookup maps the host of the list of
 * trusted lists to an HTTPS server on 127.0.0.1:443 (-Djdk.net.hosts.file).
 */
class TSLDownloaderTest {

	/**
	 * main gets no arguments and must reach this host by name. The hosts file sends it to the
	 * local server.
	 */
	private static final String HOST = "ec.europa.eu";

	/**
	 * Must match the path the downloader requests exactly; any other path gets 404.
	 */
	private static final String LOTL_PATH = "/information_society/policy/esignature/trusted-list/tl-mp.xml";

	private static HttpsServer serve(Map<String, byte[]> content, KeyPair keys, X509Certificate certificate)
			throws Exception {
		// An in-memory store whose only entry has an empty password, the same one the key manager
		// gets.
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		keyStore.load(null, null);
		keyStore.setKeyEntry("server", keys.getPrivate(), new char[0], new Certificate[] { certificate });
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keyStore, new char[0]);
		SSLContext sslContext = SSLContext.getInstance("TLS");
		sslContext.init(kmf.getKeyManagers(), null, null);
		// Fixed at 443 because the URLs carry no port. Start fails if the port is in use or may
		// not be bound.
		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
		server.createContext("/", exchange -> {
			byte[] body = content.get(exchange.getRequestURI().getPath());
			if (body == null) {
				exchange.sendResponseHeaders(404, -1);
			} else {
				exchange.sendResponseHeaders(200, body.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(body);
				}
			}
			exchange.close();
		});
		server.start();
		return server;
	}

	@Test
	void mainDownloadsListOfListsAndReferencedLists(@TempDir Path dir) throws Exception {
		KeyPair keys = TestTrustedLists.rsaKeys();
		// The subject names the host, so one certificate serves TLS and also signs both lists.
		X509Certificate signer = TestTrustedLists.certificate("CN=" + HOST, keys, false);
		X509Certificate ca = TestTrustedLists.certificate("CN=Qualified CA XX", TestTrustedLists.rsaKeys(), true);
		Map<String, byte[]> content = Map.of(
				"/tl/xx.xml", TestTrustedLists.sign(TestTrustedLists.trustedList("XX", "XX Operator", List.of(),
						List.of(TestTrustedLists.caService("XX Qualified CA", ca))), keys, signer),
				LOTL_PATH, TestTrustedLists.sign(TestTrustedLists.trustedList("EU", "EU Operator",
						List.of(TestTrustedLists.pointer("https://" + HOST + "/tl/xx.xml", signer)), List.of()), keys,
						signer));
		// Hosts file format: address, then name.
		Path hosts = Files.writeString(dir.resolve("hosts"), "127.0.0.1 " + HOST + "\n");

		HttpsServer server = serve(content, keys, signer);
		try {
			// A separate JVM is used because jdk.net.hosts.file takes effect only when set at JVM
			// start. The working directory is dir, so the output lands in dir/work.
			Process process = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
					"-Djdk.net.hosts.file=" + hosts, "-cp", DesktopProbe.classPath(),
					TSLDownloader.class.getName())
					.directory(dir.toFile())
					.redirectErrorStream(true)
					.redirectOutput(dir.resolve("downloader.log").toFile())
					.start();
			// Bounded so a hanging downloader fails the test instead of blocking it.
			assertTrue(process.waitFor(2, TimeUnit.MINUTES), "downloader did not end");
			assertEquals(0, process.exitValue(), () -> "log: " + readQuietly(dir.resolve("downloader.log")));
		} finally {
			server.stop(0);
		}

		Set<String> files = new TreeSet<>();
		// listFiles gives null when work was never created. The set then stays empty and the
		// assertion shows the log.
		File[] downloaded = dir.resolve("work").toFile().listFiles();
		if (downloaded != null) {
			for (File file : downloaded) {
				files.add(file.getName());
			}
		}
		// Files are named "territory - operator name.xml".
		assertEquals(Set.of("EU - EU Operator.xml", "XX - XX Operator.xml"), files,
				() -> "log: " + readQuietly(dir.resolve("downloader.log")));
	}

	private static String readQuietly(Path path) {
		try {
			return Files.readString(path);
		} catch (Exception e) {
			return e.toString();
		}
	}
}
