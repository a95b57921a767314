package com.rentatix.security.trustedlist;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rentatix.security.certstore.CertificateStoreEnvironment;
import com.rentatix.security.certstore.ICertificateContainerNode;
import com.rentatix.security.certstore.ICertificateNode;
import com.rentatix.security.certstore.StoresProbe;
import com.rentatix.security.trustedlist.update.TrustedListUpdater;

import de.obvara.security.certificate.X509CertificateFactory;
import de.obvara.security.tl.TestTrustedLists;
import de.obvara.security.tl.TrustedListManager;
import de.obvara.security.tl.manager.SimpleTrustedListPointer;
import de.obvara.security.tl.manager.StandardTrustedListManager;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorCall;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Job: the trusted lists of the desktop program: a list (served by an HTTP server of the test)
 * added to the program's trusted list manager and fetched by its updater; its service
 * certificates then show in the certificate store.
 */
class TrustedListUpdateTest {

	/**
	 * Runs in the program.
	 */
	public static class Job implements Runnable {
		@Override
		public void run() {
			try {
				// the list and its signer, as a pointer element of the manager's configuration names them
				SimpleTrustedListPointer pointer = new SimpleTrustedListPointer(System.getProperty("probe.tl"),
						TestTrustedLists.MIME_TSL);
				pointer.addCertificate(X509CertificateFactory.get().createPublicKeyCertificate(
						Files.readAllBytes(Paths.get(System.getProperty("probe.signer")))));
				StandardTrustedListManager manager = (StandardTrustedListManager) ((LazyTrustedListManager) TrustedListManager
						.get()).getImpl();
				manager.addPointer(pointer);
				// run as a command of the window runs, with its progress dialog
				StoresProbe.ui(() -> new TrustedListUpdater().perform(new FunctorCall(null, Args.create())));
				for (ICertificateNode node : CertificateStoreEnvironment.get().getCertificateLibrary().getChildren()) {
					if (node instanceof TrustedListCertificateNodeContainer) {
						print(node, "");
					}
				}
			} catch (Exception e) {
				e.printStackTrace(System.out);
			}
		}

		void print(ICertificateNode node, String path) {
			String name = path + "/" + node.getName();
			System.out.println("node: " + name);
			if (node instanceof ICertificateContainerNode) {
				for (ICertificateNode child : ((ICertificateContainerNode) node).getChildren()) {
					print(child, name);
				}
			}
		}
	}

	@TempDir
	Path home;

	@Test
	void listFetchedAndItsServicesShown() throws Exception {
		KeyPair keys = TestTrustedLists.rsaKeys();
		X509Certificate signer = TestTrustedLists.certificate("CN=List Signer", keys, false);
		X509Certificate ca = TestTrustedLists.certificate("CN=Qualified CA XX", TestTrustedLists.rsaKeys(), true);
		byte[] list = TestTrustedLists.sign(TestTrustedLists.trustedList("XX", "XX Operator", List.of(),
				List.of(TestTrustedLists.caService("XX Qualified CA", ca))), keys, signer);
		Files.write(home.resolve("signer.cer"), signer.getEncoded());
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/tl/xx.xml", exchange -> {
			exchange.sendResponseHeaders(200, list.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(list);
			}
		});
		server.start();
		String out;
		try {
			out = StoresProbe.run(home, Job.class, "-Dprobe.tl=http://127.0.0.1:" + server.getAddress().getPort()
					+ "/tl/xx.xml", "-Dprobe.signer=" + home.resolve("signer.cer"));
		} finally {
			server.stop(0);
		}
		assertTrue(out.contains("node: /Trusted lists/XX / XX Operator/XX Operator TSP"
				+ "/Qualified CA XX"), out);
		// the list is kept in the profile
		assertTrue(Files.list(home.resolve(".obvara/trustedlists")).anyMatch(p -> p.toString().endsWith(".xml")), out);
	}
}
