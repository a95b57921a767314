package com.rentatix.security.x509download;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rentatix.security.certstore.CertificateStore;
import com.rentatix.security.certstore.StoresProbe;
import com.rentatix.security.certstore.certs.CertificateImporterFactory;
import com.rentatix.security.certstore.certs.http.HTTPCertificateImporterFactory;
import com.rentatix.security.certstore.certs.keystore.KeystoreCertificateImporterFactory;

import de.obvara.security.app.validation.ValidationTools;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.X509CertificateFactory;
import de.obvara.security.ldap.LDAPAddress;
import de.obvara.tools.factory.InstanceSpec;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorTools;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Certificates downloaded by the desktop program: one by URL (an HTTP server of the test)
 * into the certificate store, one from an LDAP server (a private slapd of the test, Debian's
 * OpenLDAP server) by the path building of the validation, with the LDAP server and the download
 * set on the LDAP preference page, also after a restart.
 */
class X509DownloadTest {

	/**
	 * Runs in the program.
	 */
	public static class Job implements Runnable {
		@Override
		public void run() {
			try {
				// started again: the sub CA stored by the download of the first run, and the path
				if (System.getProperty("probe.url") == null) {
					IX509Certificate ca = readCertificate("probe.ca");
					System.out.println("stored: " + CertificateStore.get().findEntry(ca, false).getName());
					printPath();
					return;
				}
				// by URL: the HTTP import of the certificate store
				Args device = Args.create();
				device.put("url", System.getProperty("probe.url"));
				Args args = Args.create();
				args.put("destinationNode", "Downloaded");
				InstanceSpec.put(args, "device", InstanceSpec.createFromFactory(Object.class,
						HTTPCertificateImporterFactory.ID, device));
				FunctorTools.perform(CertificateImporterFactory.ID, args);
				IX509Certificate byUrl = readCertificate("probe.urlcert");
				System.out.println("by url: " + CertificateStore.get().findEntry(byUrl, false).getName());
				// by LDAP: the server added and the download (and the storing of what it downloads)
				// switched on on the preference page, then OK; the path of a certificate whose
				// issuer only the directory holds, as the certificate store's Validation tab builds
				// it (the root trusted in the store)
				args = Args.create();
				args.put("destinationNode", "Roots");
				args.put("trusted", true);
				InstanceSpec.put(args, "device", InstanceSpec.createFromFactory(Object.class,
						KeystoreCertificateImporterFactory.ID, Args.createNamed("locator", System.getProperty("probe.root"))));
				FunctorTools.perform(CertificateImporterFactory.ID, args);
				Shell preferences = StoresProbe.select("Extras", "Preferences...");
				StoresProbe.showPage(preferences, "LDAP servers");
				StoresProbe.press(preferences, "Add");
				Shell address = StoresProbe.waitForDialog(preferences);
				String[] values = ("test:" + System.getProperty("probe.ldap") + ":dc=test").split(":");
				StoresProbe.ui(() -> {
					List<Text> texts = StoresProbe.findControls(address, Text.class);
					for (int i = 0; i < values.length; i++) {
						texts.get(i).setText(values[i]);
					}
					return null;
				});
				StoresProbe.pressAndWaitClosed(address, "OK");
				StoresProbe.ui(() -> {
					for (String label : new String[] { "Download missing certificates",
							"Add downloaded certificates to the certificate store" }) {
						Button button = StoresProbe.findButton(preferences, label);
						button.setSelection(true);
						button.notifyListeners(SWT.Selection, new Event());
					}
					return null;
				});
				StoresProbe.pressAndWaitClosed(preferences, "OK");
				printPath();
			} catch (Exception e) {
				e.printStackTrace(System.out);
			}
		}

		/** The certificate in the file that the system property <code>property</code> names. */
		static IX509Certificate readCertificate(String property) throws Exception {
			return X509CertificateFactory.get().createCertificate(
					Files.readAllBytes(Paths.get(System.getProperty(property))));
		}

		static void printPath() throws Exception {
			IX509Certificate leaf = readCertificate("probe.leaf");
			for (IX509Certificate certificate : ValidationTools.getCertificatePath(leaf, false)) {
				System.out.println("path: " + certificate.getSubjectX500Principal().getName()
						+ " serial " + certificate.getSerialNumber());
			}
		}
	}

	/**
	 * Runs in the program: a server added on the LDAP preference page (OK), then its host changed
	 * in the dialog of Edit (OK) and the preferences cancelled; prints the hosts the server list
	 * holds then.
	 */
	public static class EditJob implements Runnable {
		@Override
		public void run() {
			try {
				for (String host : new String[] { "first.test", "second.test" }) {
					Shell preferences = StoresProbe.select("Extras", "Preferences...");
					StoresProbe.showPage(preferences, "LDAP servers");
					if (host.equals("first.test")) {
						StoresProbe.press(preferences, "Add");
					} else {
						StoresProbe.ui(() -> {
							org.eclipse.swt.widgets.List list = StoresProbe.findControl(preferences,
									org.eclipse.swt.widgets.List.class);
							list.setSelection(0);
							list.notifyListeners(SWT.Selection, new Event());
							return null;
						});
						StoresProbe.press(preferences, "Edit");
					}
					Shell address = StoresProbe.waitForDialog(preferences);
					String[] values = ("test:" + host + ":389").split(":");
					StoresProbe.ui(() -> {
						List<Text> texts = StoresProbe.findControls(address, Text.class);
						for (int i = 0; i < values.length; i++) {
							texts.get(i).setText(values[i]);
						}
						return null;
					});
					StoresProbe.pressAndWaitClosed(address, "OK");
					StoresProbe.pressAndWaitClosed(preferences, host.equals("first.test") ? "OK" : "Cancel");
				}
				for (LDAPAddress address : X509DownloadEnvironment.get().getLDAPServerList().getURLs()) {
					System.out.println("server: " + address.getUrl());
				}
			} catch (Exception e) {
				e.printStackTrace(System.out);
			}
		}
	}

	@TempDir
	Path home;

	static KeyPair keys() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		return generator.generateKeyPair();
	}

	/** A certificate for <code>keys</code> issued by <code>issuer</code> (a CA's if <code>ca</code>). */
	static X509Certificate certificate(String dn, long serial, KeyPair keys, String issuer, KeyPair issuerKeys,
			boolean ca) throws Exception {
		JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(new X500Principal(issuer),
				BigInteger.valueOf(serial), new Date(System.currentTimeMillis() - 60000),
				new Date(System.currentTimeMillis() + 86400000L), new X500Principal(dn), keys.getPublic());
		if (ca) {
			builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(true));
			builder.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.keyCertSign | KeyUsage.cRLSign));
		}
		return new JcaX509CertificateConverter().getCertificate(builder.build(
				new JcaContentSignerBuilder("SHA256withRSA").build(issuerKeys.getPrivate())));
	}

	/**
	 * A private slapd on a free loopback port, its directory "dc=test" holding the entry
	 * "cn=LDAP CA" with the CA certificate <code>certificate</code>.
	 */
	Process slapd(X509Certificate certificate, int port) throws Exception {
		Path dir = Files.createDirectories(home.resolve("ldap/db"));
		Path conf = Files.writeString(home.resolve("ldap/slapd.conf"), String.join("\n",
				"include /etc/ldap/schema/core.schema", "include /etc/ldap/schema/cosine.schema",
				"include /etc/ldap/schema/inetorgperson.schema", "modulepath /usr/lib/ldap",
				"moduleload back_mdb", "pidfile " + home.resolve("ldap/slapd.pid"), "database mdb",
				"suffix \"dc=test\"", "rootdn \"cn=admin,dc=test\"", "directory " + dir, ""));
		Path ldif = Files.writeString(home.resolve("ldap/data.ldif"), String.join("\n",
				"dn: dc=test", "objectClass: dcObject", "objectClass: organization", "dc: test", "o: test", "",
				"dn: cn=LDAP CA,dc=test", "objectClass: organizationalRole", "objectClass: pkiCA", "cn: LDAP CA",
				"cACertificate;binary:: " + Base64.getEncoder().encodeToString(certificate.getEncoded()), ""));
		Process add = new ProcessBuilder("/usr/sbin/slapadd", "-f", conf.toString(), "-l", ldif.toString())
				.redirectErrorStream(true).redirectOutput(home.resolve("ldap/slapadd.log").toFile()).start();
		assertTrue(add.waitFor(30, TimeUnit.SECONDS) && add.exitValue() == 0,
				() -> read(home.resolve("ldap/slapadd.log")));
		Process process = new ProcessBuilder("/usr/sbin/slapd", "-d", "0", "-f", conf.toString(), "-h",
				"ldap://127.0.0.1:" + port + "/").redirectErrorStream(true)
				.redirectOutput(home.resolve("ldap/slapd.log").toFile()).start();
		for (int i = 0; i < 100; i++) {
			try (Socket socket = new Socket("127.0.0.1", port)) {
				return process;
			} catch (Exception e) {
				Thread.sleep(100);
			}
		}
		process.destroy();
		throw new IllegalStateException("slapd did not start: " + read(home.resolve("ldap/slapd.log")));
	}

	static String read(Path file) {
		try {
			return Files.readString(file);
		} catch (Exception e) {
			return e.toString();
		}
	}

	@Test
	void cancelledPreferencesKeepTheServer() throws Exception {
		String out = StoresProbe.run(home, EditJob.class);
		// the host changed in the editor is not kept, as the preferences were cancelled
		assertTrue(out.contains("server: ldap://first.test:389\n"), out);
		assertFalse(out.contains("second.test"), out);
	}

	@Test
	void certificatesByUrlAndByLdap() throws Exception {
		KeyPair urlKeys = keys();
		X509Certificate byUrl = certificate("CN=URL Holder", 17, urlKeys, "CN=URL Holder", urlKeys, false);
		Files.write(home.resolve("url.cer"), byUrl.getEncoded());
		// root (trusted in the store) > CA (only in the directory) > leaf
		KeyPair rootKeys = keys();
		KeyPair caKeys = keys();
		X509Certificate root = certificate("CN=Test Root", 1, rootKeys, "CN=Test Root", rootKeys, true);
		X509Certificate ca = certificate("CN=LDAP CA,DC=test", 4242, caKeys, "CN=Test Root", rootKeys, true);
		Files.write(home.resolve("root.cer"), root.getEncoded());
		Files.write(home.resolve("ca.cer"), ca.getEncoded());
		Files.write(home.resolve("leaf.cer"), certificate("CN=Leaf", 7, keys(), "CN=LDAP CA,DC=test", caKeys, false)
				.getEncoded());
		int port;
		try (ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
			port = socket.getLocalPort();
		}
		Process slapd = slapd(ca, port);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		byte[] body = byUrl.getEncoded();
		server.createContext("/holder.cer", exchange -> {
			exchange.getResponseHeaders().add("Content-Type", "application/pkix-cert");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		String out;
		String restarted;
		try {
			out = StoresProbe.run(home, Job.class, "-Dprobe.url=http://127.0.0.1:" + server.getAddress().getPort()
					+ "/holder.cer", "-Dprobe.urlcert=" + home.resolve("url.cer"), "-Dprobe.ldap=127.0.0.1:" + port,
					"-Dprobe.root=" + home.resolve("root.cer"), "-Dprobe.leaf=" + home.resolve("leaf.cer"));
			// started again: the server and the switches of the page hold
			restarted = StoresProbe.run(home, Job.class, "-Dprobe.leaf=" + home.resolve("leaf.cer"),
					"-Dprobe.ca=" + home.resolve("ca.cer"));
		} finally {
			server.stop(0);
			slapd.destroy();
			slapd.waitFor(10, TimeUnit.SECONDS);
		}
		assertTrue(out.contains("by url: URL Holder"), out);
		String path = "path: CN=Test Root serial 1\npath: CN=LDAP CA,DC=test serial 4242\npath: CN=Leaf serial 7\n";
		assertTrue(out.contains(path), out);
		assertTrue(restarted.contains(path), restarted);
		// the sub CA fetched from the directory is in the store under its subject label
		assertTrue(restarted.contains("stored: LDAP CA\n"), restarted);
	}
}
