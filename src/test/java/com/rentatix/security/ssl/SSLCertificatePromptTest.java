package com.rentatix.security.ssl;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rentatix.security.certstore.CertificateStore;
import com.rentatix.security.certstore.CertificateNode;
import com.rentatix.security.certstore.ICertificateContainerNode;
import com.rentatix.security.certstore.ICertificateNode;
import com.rentatix.security.certstore.StoresProbe;
import com.rentatix.security.crlstore.IX509CRLNode;

import de.obvara.security.privatekey.KeyCertificatePair;
import de.obvara.security.virtualkeystore.TestIdentity;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.stream.Collectors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v2CRLBuilder;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The desktop program connects (a CRL update) to a TLS server whose certificate it does
 * not know; the prompt shows the certificate, "Import" stores it as trusted in the certificate
 * store, and the connection goes on.
 */
class SSLCertificatePromptTest {

	/**
	 * Runs in the program.
	 */
	public static class Job implements Runnable {
		@Override
		public void run() {
			try {
				IX509CRLNode node = StoresProbe.addCRLNode("TLS CA");
				Shell wizard = StoresProbe.select("Extras", "Update CRLs");
				StoresProbe.press(wizard, "Finish");
				// The prompt, titled "SSL certificate", appears because the server's certificate
				// is self-signed and unknown to the program.
				Shell prompt = StoresProbe.waitForDialog("SSL certificate");
				StoresProbe.screenshot();
				System.out.println("prompt: " + StoresProbe.ui(prompt::getText) + ": " + StoresProbe.ui(
						() -> StoresProbe.findControls(prompt, Label.class).stream().map(Label::getText)
								.collect(Collectors.joining("|"))));
				StoresProbe.press(prompt, "Import");
				// Waits at most 100 × 100 ms for the download to go on after Import.
				for (int i = 0; i < 100 && node.getX509CRL() == null; i++) {
					Thread.sleep(100);
				}
				System.out.println("downloaded: " + (node.getX509CRL() != null));
				// Imported server certificates are expected in the "SSL" folder, which must be a
				// container node.
				ICertificateNode ssl = CertificateStore.get().findEntry("SSL");
				for (ICertificateNode child : ((ICertificateContainerNode) ssl).getChildren()) {
					System.out.println("stored: SSL/" + child.getName() + " trusted="
							+ ((CertificateNode) child).getEntry().isTrusted());
				}
			} catch (Exception e) {
				e.printStackTrace(System.out);
			}
		}
	}

	@TempDir
	Path home;

	@Test
	void unknownServerCertificateIsShownAndImported() throws Exception {
		KeyCertificatePair ca = TestIdentity.create("TLS Test CA");
		KeyCertificatePair key = TestIdentity.create("server");
		JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(new X500Principal("CN=127.0.0.1"),
				BigInteger.valueOf(System.nanoTime()), new Date(System.currentTimeMillis() - 60000),
				new Date(System.currentTimeMillis() + 86400000L), new X500Principal("CN=127.0.0.1"),
				key.getCertificate().getPublicKey());
		builder.addExtension(Extension.subjectAlternativeName, false,
				new GeneralNames(new GeneralName(GeneralName.iPAddress, "127.0.0.1")));
		builder.addExtension(Extension.keyUsage, true,
				new KeyUsage(KeyUsage.digitalSignature | KeyUsage.keyEncipherment));
		builder.addExtension(Extension.extendedKeyUsage, false, new ExtendedKeyUsage(KeyPurposeId.id_kp_serverAuth));
		X509Certificate serverCertificate = new JcaX509CertificateConverter().getCertificate(builder
				.build(new JcaContentSignerBuilder("SHA256withRSA").build(key.getPrivateKey())));
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		// load(null, null) creates an empty store, which setKeyEntry needs. The same empty
		// password must be used for the entry and for kmf.init.
		keyStore.load(null, null);
		keyStore.setKeyEntry("server", key.getPrivateKey(), new char[0], new Certificate[] { serverCertificate });
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keyStore, new char[0]);
		SSLContext sslContext = SSLContext.getInstance("TLS");
		// No trust managers are given, so the server does not check client certificates.
		sslContext.init(kmf.getKeyManagers(), null, null);
		// An empty list with no next update; the body only has to download.
		JcaX509v2CRLBuilder crl = new JcaX509v2CRLBuilder(ca.getCertificate().getSubjectX500Principal(), new Date());
		byte[] body = crl.build(new JcaContentSignerBuilder("SHA256withRSA").build(ca.getPrivateKey())).getEncoded();
		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
		server.createContext("/ca.crl", exchange -> {
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		String out;
		try {
			out = StoresProbe.run(home, Job.class, "-Dprobe.crl=https://127.0.0.1:" + server.getAddress().getPort()
					+ "/ca.crl");
		} finally {
			server.stop(0);
		}
		// The serial changes on every run, so the expected label texts stop at "Serial|".
		assertTrue(out.contains("prompt: SSL certificate: The certificate of the server is not trusted. Import it to trust it, or retry the connection.|Subject|127.0.0.1|Serial|"), out);
		assertTrue(out.contains("downloaded: true"), out);
		assertTrue(out.contains("stored: SSL/127.0.0.1 trusted=true"), out);
	}
}
