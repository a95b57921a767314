package de.obvara.security.certstore.ldap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import javax.naming.Binding;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The LDAP certificate store on a private slapd (Debian's OpenLDAP server) on a free loopback
 * port, its directory "dc=test".
 */
class LDAPCertStoreSpiTest {

	@TempDir
	Path home;

	@Test
	void childNamedLikeTheBaseIsTheContextItself() throws Exception {
		Path dir = Files.createDirectories(home.resolve("db"));
		Path conf = Files.writeString(home.resolve("slapd.conf"), String.join("\n",
				"include /etc/ldap/schema/core.schema", "include /etc/ldap/schema/cosine.schema",
				"modulepath /usr/lib/ldap", "moduleload back_mdb", "pidfile " + home.resolve("slapd.pid"),
				"database mdb", "suffix \"dc=test\"", "rootdn \"cn=admin,dc=test\"", "directory " + dir, ""));
		Path ldif = Files.writeString(home.resolve("data.ldif"), String.join("\n", "dn: dc=test",
				"objectClass: dcObject", "objectClass: organization", "dc: test", "o: test", ""));
		Process add = new ProcessBuilder("/usr/sbin/slapadd", "-f", conf.toString(), "-l", ldif.toString())
				.redirectErrorStream(true).redirectOutput(home.resolve("slapadd.log").toFile()).start();
		assertTrue(add.waitFor(30, TimeUnit.SECONDS) && add.exitValue() == 0,
				() -> home.resolve("slapadd.log").toString());
		int port;
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			port = socket.getLocalPort();
		}
		Process slapd = new ProcessBuilder("/usr/sbin/slapd", "-d", "0", "-f", conf.toString(), "-h",
				"ldap://127.0.0.1:" + port + "/").redirectErrorStream(true)
				.redirectOutput(home.resolve("slapd.log").toFile()).start();
		try {
			for (int i = 0; i < 100; i++) {
				try (Socket socket = new Socket("127.0.0.1", port)) {
					break;
				} catch (Exception e) {
					Thread.sleep(100);
				}
			}
			LDAPCertStoreSpi store = new LDAPCertStoreSpi(new LDAPCertStoreParameters("127.0.0.1", port, "dc=test"));
			// a child of the root context whose full name begins with the base DN
			Binding child = new Binding("dc=test", null);
			child.setNameInNamespace("dc=test");
			assertEquals("", store.getFullName(child));
		} finally {
			slapd.destroy();
			slapd.waitFor(10, TimeUnit.SECONDS);
		}
	}
}
