package de.obvara.security.tl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.filter.AllCertificateFilter;
import de.obvara.security.tl.manager.SimpleTrustedListPointer;
import de.obvara.security.tl.manager.StandardTrustedListManager;
import de.obvara.security.tl.manager.TrustedListDirectory;
import de.obvara.tools.locator.FileLocator;
import de.obvara.tools.servicelocator.ServiceLocator;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Loads a list of trusted lists and the list it points to from an HTTP server on 127.0.0.1,
 * validates their signatures and reads the service certificates through
 * {@link TrustedListCertificateProvider}.
 */
class TrustedListManagerTest {

	/** An HTTP server on 127.0.0.1 that answers with the content stored for a path, else 404. */
	static HttpServer serve(Map<String, byte[]> content) throws Exception {
		// Port 0 lets the system pick a free port; read it back from getAddress().
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Matches the exact path only; the query string is ignored.
		server.createContext("/", exchange -> {
			byte[] body = content.get(exchange.getRequestURI().getPath());
			if (body == null) {
				// A length of -1 sends no body.
				exchange.sendResponseHeaders(404, -1);
			} else {
				exchange.sendResponseHeaders(200, body.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(body);
				}
			}
			// Ends the exchange on both branches. Without it a 404 would never finish.
			exchange.close();
		});
		server.start();
		return server;
	}

	/**
	 * The provider is added once for the class.
	 */
	@BeforeAll
	static void addProvider() {
		// as the applications do at start
		Security.addProvider(new BouncyCastleProvider());
	}

	@Test
	void loadsSignedListsAndProvidesServiceCertificates(@TempDir Path cache) throws Exception {
		// Sorted, so failure messages list subjects in a stable order.
		Set<String> subjects = new TreeSet<>();
		Set<String> territories = load(cache, true, subjects);
		assertEquals(Set.of("EU", "XX"), territories);
		assertTrue(subjects.contains("CN=Qualified CA XX"), subjects::toString);
		// The list signer's certificate reaches the provider too, though list XX holds it only in
		// its signature and the list of lists in the pointer.
		assertTrue(subjects.contains("CN=TL Signer XX"), subjects::toString);
	}

	@Test
	void listSignedByOtherKeyThanItsPointerNamesIsNotTrusted(@TempDir Path cache) throws Exception {
		Set<String> subjects = new TreeSet<>();
		Set<String> territories = load(cache, false, subjects);
		// List XX fails its signature check and is dropped, so only the list of lists stays valid.
		assertEquals(Set.of("EU"), territories);
		assertFalse(subjects.contains("CN=Qualified CA XX"), subjects::toString);
	}

	/**
	 * Serves a list of trusted lists pointing to list XX, loads them with a manager that trusts
	 * the signer of the list of lists, and collects the subjects of the certificates the
	 * {@link TrustedListCertificateProvider} gives; answers the territories of the valid lists.
	 * List XX is signed by the key its pointer names if {@code signedAsNamed}, else by another.
	 */
	private static Set<String> load(Path cache, boolean signedAsNamed, Set<String> subjects) throws Exception {
		KeyPair lotlKeys = TestTrustedLists.rsaKeys();
		X509Certificate lotlSigner = TestTrustedLists.certificate("CN=LOTL Signer", lotlKeys, false);
		KeyPair tlKeys = TestTrustedLists.rsaKeys();
		X509Certificate tlSigner = TestTrustedLists.certificate("CN=TL Signer XX", tlKeys, false);
		// The same pair when signed as named; otherwise a new pair with its own certificate,
		// "CN=Other".
		KeyPair otherKeys = signedAsNamed ? tlKeys : TestTrustedLists.rsaKeys();
		X509Certificate otherSigner = signedAsNamed ? tlSigner : TestTrustedLists.certificate("CN=Other", otherKeys, false);
		// Only the CA certificate goes into list XX; its key pair is thrown away.
		X509Certificate qualifiedCa = TestTrustedLists.certificate("CN=Qualified CA XX", TestTrustedLists.rsaKeys(), true);

		// Concurrent because the server thread reads while the test still puts content. The
		// content can only be put after start, since the URLs need the chosen port.
		Map<String, byte[]> content = new ConcurrentHashMap<>();
		HttpServer server = serve(content);
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		content.put("/tl-xx.xml", TestTrustedLists.sign(TestTrustedLists.trustedList("XX", "XX Operator", List.of(),
				List.of(TestTrustedLists.caService("XX Qualified CA", qualifiedCa))), otherKeys, otherSigner));
		content.put("/lotl.xml", TestTrustedLists.sign(TestTrustedLists.trustedList("EU", "EU Operator",
				List.of(TestTrustedLists.pointer(base + "/tl-xx.xml", tlSigner)), List.of()), lotlKeys, lotlSigner));

		StandardTrustedListManager manager = new StandardTrustedListManager();
		manager.setCache(new TrustedListDirectory(new FileLocator(cache.toFile())));
		SimpleTrustedListPointer pointer = new SimpleTrustedListPointer(base + "/lotl.xml", null);
		// Only a list of lists signed by this certificate is accepted.
		pointer.addCertificate(TestTrustedLists.base64(lotlSigner));
		manager.addPointer(pointer);
		// Removed in finally, so a failing test leaves no manager registered for later tests.
		ServiceLocator.get().put(ITrustedListManager.class, manager);
		try {
			// Fetches both lists over HTTP and caches them in the temporary directory.
			manager.update();

			Set<String> territories = new TreeSet<>();
			manager.lookupTrustedLists().forEachRemaining(list -> territories.add(list.getTerritory()));
			new TrustedListCertificateProvider().lookupCertificates(AllCertificateFilter.UNIQUE)
					.forEachRemaining((IX509Certificate c) -> subjects.add(c.getSubjectX500Principal().getName()));
			return territories;
		} finally {
			ServiceLocator.get().remove(ITrustedListManager.class);
			server.stop(0);
		}
	}
}
