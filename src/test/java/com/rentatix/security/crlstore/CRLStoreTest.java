package com.rentatix.security.crlstore;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rentatix.security.app.validation.ValidationEnvironment;
import com.rentatix.security.certstore.StoresProbe;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.X509CertificateFactory;
import de.obvara.security.crl.ICRLProvider;
import de.obvara.security.crl.IX509CRL;
import de.obvara.security.crl.common.X509CRLSelector;
import de.obvara.security.privatekey.KeyCertificatePair;
import de.obvara.security.virtualkeystore.TestIdentity;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.x509.CRLReason;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v2CRLBuilder;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The CRL store of the desktop program: a revocation list added to the store by its URL,
 * updated (Extras &gt; Update CRLs, in the wizard that chooses the lists) from an HTTP server of the
 * test, looked up for a certificate through the CRL providers of the validation, and updated again
 * when the server has a newer one.
 */
class CRLStoreTest {

	/**
	 * Runs in the program.
	 */
	public static class Job implements Runnable {
		@Override
		public void run() {
			try {
				IX509CRLNode node = StoresProbe.addCRLNode("Test CA");
				// The server's first answer is the list with serial 4711 only, so the count to
				// wait for is 1.
				update(node, 1);
				System.out.println("first: " + node.getX509CRL().getRevokedCertificates().size());
				// the list of the certificate's issuer, as the validation looks it up
				IX509Certificate certificate = X509CertificateFactory.get().createCertificate(
						Files.readAllBytes(Paths.get(System.getProperty("probe.certificate"))));
				X509CRLSelector selector = new X509CRLSelector();
				selector.setCertificateChecking(certificate);
				// One line is printed per CRL provider; the test expects the ManagedCRLProvider
				// line to find one list that revokes the certificate.
				for (ICRLProvider provider : ValidationEnvironment.get().getCRLProviders()) {
					List<IX509CRL> found = provider.lookupCRLs(selector, null).collect(Collectors.toList());
					System.out.println("lookup " + provider.getClass().getSimpleName() + ": " + found.size()
							+ (found.isEmpty() ? "" : " revoked=" + found.get(0).isRevoked(certificate)));
				}
				// Every later request gets the second list, with 4711 and 815, so the count is 2.
				update(node, 2);
				System.out.println("second: " + node.getX509CRL().getRevokedCertificates().size());
				// the pop up menu of the store's tree
				Shell dialog = StoresProbe.select("Extras", "CRL store...");
				System.out.println("popup: " + StoresProbe.ui(() -> {
					Menu popup = StoresProbe.findControl(dialog, Tree.class).getMenu();
					popup.notifyListeners(SWT.Show, new Event());
					return Arrays.stream(popup.getItems()).map(MenuItem::getText).collect(Collectors.joining("|"));
				}));
			} catch (Exception e) {
				// Goes to standard output, so the stack trace ends up in the output the test
				// checks and shows when an assertion fails.
				e.printStackTrace(System.out);
			}
		}

		/**
		 * Updates through the menu and waits for the list <code>count</code> (at most ten
		 * seconds).
		 */
		void update(IX509CRLNode node, int count) throws Exception {
			Shell wizard = StoresProbe.select("Extras", "Update CRLs");
			System.out.println("wizard: " + StoresProbe.ui(() -> StoresProbe.findControls(wizard,
					org.eclipse.swt.widgets.Button.class).stream().map(b -> b.getText()).collect(Collectors
							.joining("|"))));
			StoresProbe.press(wizard, "Select all");
			StoresProbe.press(wizard, "Finish");
			// At most 100 waits of 100 ms, about ten seconds. The loop gives up without failing;
			// the "first"/"second" assertions catch a missing update.
			for (int i = 0; i < 100 && (node.getX509CRL() == null || node.getX509CRL().getRevokedCertificates()
					.size() != count); i++) {
				Thread.sleep(100);
			}
		}
	}

	@TempDir
	Path home;

	@Test
	void addUpdateAndLookUp() throws Exception {
		KeyCertificatePair ca = TestIdentity.create("CRL Test CA");
		X500Principal caName = ca.getCertificate().getSubjectX500Principal();
		// a certificate of the CA, revoked in both lists, and another revoked in the second only
		KeyCertificatePair holder = TestIdentity.create("Holder");
		// Serial 4711, issued under the CA's name and signed with its key, valid for 86400000 ms
		// (one day). The selector matches it to the CA's lists.
		java.security.cert.X509Certificate issued = new JcaX509CertificateConverter().getCertificate(
				new JcaX509v3CertificateBuilder(caName, BigInteger.valueOf(4711), new Date(),
						new Date(System.currentTimeMillis() + 86400000L), new X500Principal("CN=Holder"),
						holder.getCertificate().getPublicKey())
						.build(new JcaContentSignerBuilder("SHA256withRSA").build(ca.getPrivateKey())));
		Files.write(home.resolve("holder.cer"), issued.getEncoded());
		List<byte[]> lists = List.of(crl(ca, 4711), crl(ca, 4711, 815));
		AtomicInteger requests = new AtomicInteger();
		// Port 0 lets the system choose a free port; it is read back with getAddress().getPort().
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/ca.crl", exchange -> {
			// Math.min keeps the index in range: request 0 gets lists[0], requests 1, 2, … all get
			// lists[1].
			byte[] body = lists.get(Math.min(requests.getAndIncrement(), lists.size() - 1));
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		String out;
		try {
			out = StoresProbe.run(home, Job.class, "-Dprobe.crl=http://127.0.0.1:" + server.getAddress().getPort()
					+ "/ca.crl", "-Dprobe.certificate=" + home.resolve("holder.cer"));
		} finally {
			// The server is stopped even if the program fails or times out.
			server.stop(0);
		}
		assertTrue(out.contains("wizard: Select outdated|Select all|Deselect all|Cancel|&Finish"), out);
		assertTrue(out.contains("first: 1"), out);
		assertTrue(out.contains("lookup ManagedCRLProvider: 1 revoked=true"), out);
		assertTrue(out.contains("second: 2"), out);
		// The "\n" makes sure Delete is the last item of the menu.
		assertTrue(out.contains("popup: Rename|Export...|Delete\n"), out);
		// the store keeps the list in the profile
		assertTrue(Files.walk(home.resolve(".obvara/CRLStore")).anyMatch(p -> p.toString().endsWith(".crl")), out);
	}

	static byte[] crl(KeyCertificatePair ca, long... serials) throws Exception {
		JcaX509v2CRLBuilder builder = new JcaX509v2CRLBuilder(ca.getCertificate().getSubjectX500Principal(),
				new Date(System.currentTimeMillis() - 1000));
		builder.setNextUpdate(new Date(System.currentTimeMillis() + 86400000L));
		for (long serial : serials) {
			builder.addCRLEntry(BigInteger.valueOf(serial), new Date(), CRLReason.keyCompromise);
		}
		return builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(ca.getPrivateKey())).getEncoded();
	}
}
