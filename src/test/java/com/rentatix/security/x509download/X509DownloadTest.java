package com.rentatix.security.x509download;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rentatix.security.certstore.CertificateStore;
import com.rentatix.security.certstore.StoresProbe;
import com.rentatix.security.certstore.certs.CertificateImporterFactory;
import com.rentatix.security.certstore.certs.http.HTTPCertificateImporterFactory;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.X509CertificateFactory;
import de.obvara.security.certificate.filter.standard.X509CertificateSelector;
import de.obvara.security.certificate.provider.CertificateProvider;
import de.obvara.security.ldap.LDAPAddress;
import de.obvara.tools.collection.ListTools;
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

import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Job: certificates downloaded by the desktop program: one by URL (an HTTP server of the test)
 * into the certificate store, one from an LDAP server (a private slapd of the test, Debian's
 * OpenLDAP server) through the program's certificate providers, with the LDAP server set as the
 * LDAP preference page sets it.
 */
class X509DownloadTest {

	/**
	 * Runs in the program.
	 */
	public static class Job implements Runnable {
		@Override
		public void run() {
			try {
				// by URL: the HTTP import of the certificate store
				Args device = Args.create();
				device.put("url", System.getProperty("probe.url"));
				Args args = Args.create();
				args.put("destinationNode", "Downloaded");
				InstanceSpec.put(args, "device", InstanceSpec.createFromFactory(Object.class,
						HTTPCertificateImporterFactory.ID, device));
				FunctorTools.perform(CertificateImporterFactory.ID, args);
				IX509Certificate byUrl = X509CertificateFactory.get().createCertificate(
						Files.readAllBytes(Paths.get(System.getProperty("probe.urlcert"))));
				System.out.println("by url: " + CertificateStore.get().findEntry(byUrl, false).getName());
				// by LDAP: the server and the download switched on, as on the preference page
				X509DownloadEnvironment environment = X509DownloadEnvironment.get();
				String[] server = System.getProperty("probe.ldap").split(":");
				java.util.Map<String, LDAPAddress> servers = environment.getLDAPServerList().getEntries();
				servers.put("test", new LDAPAddress(server[0], Integer.parseInt(server[1]), "dc=test"));
				environment.getLDAPServerList().setEntries(servers);
				environment.setDownloadCertificates(true);
				environment.preferencesStore();
				X509CertificateSelector selector = new X509CertificateSelector();
				selector.setSubject(new X500Principal("CN=LDAP Holder,DC=test"));
				List<IX509Certificate> found = ListTools.toList(CertificateProvider.get().lookupCertificates(selector));
				for (IX509Certificate certificate : found) {
					System.out.println("by ldap: " + certificate.getSubjectX500Principal().getName()
							+ " serial " + certificate.getSerialNumber());
				}
			} catch (Exception e) {
				e.printStackTrace(System.out);
			}
		}
	}

	@TempDir
	Path home;

	static X509Certificate certificate(String dn, long serial) throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		KeyPair keys = generator.generateKeyPair();
		return new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(
				new X500Principal(dn), BigInteger.valueOf(serial), new Date(System.currentTimeMillis() - 60000),
				new Date(System.currentTimeMillis() + 86400000L), new X500Principal(dn), keys.getPublic())
				.build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate())));
	}

	/**
	 * A private slapd on a free loopback port, its directory "dc=test" holding the entry
	 * "cn=LDAP Holder" with <code>certificate</code>.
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
				"dn: cn=LDAP Holder,dc=test", "objectClass: inetOrgPerson", "cn: LDAP Holder", "sn: Holder",
				"userCertificate;binary:: " + Base64.getEncoder().encodeToString(certificate.getEncoded()), ""));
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
	void certificatesByUrlAndByLdap() throws Exception {
		X509Certificate byUrl = certificate("CN=URL Holder", 17);
		Files.write(home.resolve("url.cer"), byUrl.getEncoded());
		X509Certificate byLdap = certificate("CN=LDAP Holder,DC=test", 4242);
		int port;
		try (ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
			port = socket.getLocalPort();
		}
		Process slapd = slapd(byLdap, port);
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
		try {
			out = StoresProbe.run(home, Job.class, "-Dprobe.url=http://127.0.0.1:" + server.getAddress().getPort()
					+ "/holder.cer", "-Dprobe.urlcert=" + home.resolve("url.cer"), "-Dprobe.ldap=127.0.0.1:" + port);
		} finally {
			server.stop(0);
			slapd.destroy();
			slapd.waitFor(10, TimeUnit.SECONDS);
		}
		assertTrue(out.contains("by url: URL Holder"), out);
		assertTrue(out.contains("by ldap: CN=LDAP Holder,DC=test serial 4242"), out);
	}
}
