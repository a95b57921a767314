package de.obvara.security.virtualkeystore.db;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.model.common.file.DBFileSystem;
import de.obvara.model.common.security.Key;
import de.obvara.model.common.security.KeyRepository;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.filter.standard.X509CertificateSelector;
import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.security.privatekey.KeyCertificatePair;
import de.obvara.security.virtualkeystore.TestIdentity;
import de.obvara.security.virtualkeystore.core.IVirtualKeyStore;
import de.obvara.security.virtualkeystore.core.IVirtualKeyStoreEntry;
import de.obvara.security.virtualkeystore.core.IVirtualKeyStoreIDEntry;
import de.obvara.security.virtualkeystore.resolver.JKSResolver;
import de.obvara.tools.authenticate.ConstantPasswordProvider;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.liquibase.LiquibaseTools;
import de.obvara.tools.locator.FileLocator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URI;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.Arrays;
import java.util.UUID;

import jakarta.persistence.EntityManagerFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * A private key with its certificate stored through {@link DBKeyStore} (wired by
 * {@link DBKeyStoreConfiguration}) and read back by alias; keys kept in key store files are
 * found again through the URI their entry keeps.
 */
class DBKeyStoreTest {

	@Test
	void keyStoredAndReadBackByAlias() throws Exception {
		KeyCertificatePair identity = TestIdentity.create("DB Key Store Test");
		Secret password = Secret.hide("secret".toCharArray());
		// Each context gets its own new schema, dropped on close, so the tests share no rows.
		try (AnnotationConfigApplicationContext ctx = DBTestContext.open(DBKeyStoreConfiguration.class)) {
			DBKeyStore store = (DBKeyStore) ctx.getBean(IVirtualKeyStore.class);
			// Writes to the store need a transaction; reads by alias below run without one.
			IVirtualKeyStoreEntry created = DBTestContext.inTransaction(ctx, () -> store.createIDEntry(
					identity.getPrivateKey(), password, identity.getCertificateChain()));
			String alias = created.getAlias();

			assertTrue(store.containsAlias(alias));
			IVirtualKeyStoreEntry entry = store.getEntry(alias);
			assertEquals(identity.getCertificate(), entry.getCertificate());
			assertArrayEquals(identity.getPrivateKey().getEncoded(),
					((IVirtualKeyStoreIDEntry) entry).getPrivateKey(password).getEncoded());
			// A wrong password must fail with an exception, not yield other key bytes.
			assertThrows(GeneralSecurityException.class,
					() -> ((IVirtualKeyStoreIDEntry) entry).getPrivateKey(Secret.hide("wrong".toCharArray())));
			// the key is kept protected in the database
			String uri = ((DBKeyStoreIDEntry) entry).getDbKeyRef().getKeyUri();
			// The key URI has the form "db:key:<id>". For example, "db:key:17" gives id 17.
			Key stored = ctx.getBean(KeyRepository.class)
					.findById(Integer.valueOf(uri.substring("db:key:".length()))).orElseThrow();
			assertEquals("builtinV1", stored.getEncryptionAlgorithm());
			// The stored bytes must differ from the plain key encoding.
			assertFalse(Arrays.equals(identity.getPrivateKey().getEncoded(), stored.getKey()));

			// the certificate provider of the store finds the certificate with its key
			DBKeyStoreCertificateProvider provider = (DBKeyStoreCertificateProvider) ctx
					.getBean(ICertificateProvider.class);
			// Subject, strict match, serial and private key together pick only this identity.
			// next() throws if nothing matches.
			X509CertificateSelector selector = new X509CertificateSelector();
			selector.setSubject(identity.getCertificate().getSubjectX500Principal());
			selector.setSubjectMatchStrict(true);
			selector.setSerialNumber(identity.getCertificate().getSerialNumber());
			selector.setHasPrivateKey(true);
			IX509PublicKeyCertificate found = (IX509PublicKeyCertificate) provider.lookupCertificates(selector)
					.next();
			assertTrue(provider.hasPrivateKey(found));
			assertArrayEquals(identity.getPrivateKey().getEncoded(),
					provider.getPrivateKey(found, new ConstantPasswordProvider(password)).getEncoded());
		}
	}

	/**
	 * The store and its key entry share one password.
	 */
	private static File keyStore(Path dir, String type, String name, KeyCertificatePair identity, String alias,
			char[] password) throws Exception {
		KeyStore keyStore = KeyStore.getInstance(type);
		keyStore.load(null, null);
		keyStore.setKeyEntry(alias, identity.getPrivateKey(), password,
				new Certificate[] { identity.getCertificate().toJavaCertificate() });
		File file = dir.resolve(name).toFile();
		try (OutputStream out = new FileOutputStream(file)) {
			keyStore.store(out, password);
		}
		return file;
	}

	@Test
	void keyInKeyStoreCopiedToDatabaseResolvedByUri(@TempDir Path dir) throws Exception {
		KeyCertificatePair identity = TestIdentity.create("Key Store Copy Test");
		// A random name, so the expected copy URIs can be built from it.
		String name = "id" + UUID.randomUUID().toString().replace("-", "");
		File p12 = keyStore(dir, "PKCS12", name + ".p12", identity, "me", "p12pass".toCharArray());
		try (AnnotationConfigApplicationContext ctx = DBTestContext.open(DBKeyStoreConfiguration.class)) {
			// Creates the file tables in the new schema before the root can be initialized.
			LiquibaseTools.updateDatabase(ctx.getBean(EntityManagerFactory.class),
					"de/obvara/model/common/file/test-changelog.xml", null);
			DBKeyStore store = (DBKeyStore) ctx.getBean(IVirtualKeyStore.class);
			// the root of the file tree, created in the new schema
			DBTestContext.inTransaction(ctx, () -> {
				DBFileSystem.get().initialize(store.getEntityManager());
				return null;
			});
			URI copy = DBTestContext.inTransaction(ctx, () -> store.storeCopy(new FileLocator(p12)));
			// a second copy of the same name does not overwrite the first
			URI second = DBTestContext.inTransaction(ctx, () -> store.storeCopy(new FileLocator(p12)));
			assertEquals("db:file:/keystores/" + name + ".p12", copy.toString());
			// The second copy gets ".0" before the extension; the first keeps the plain name.
			assertEquals("db:file:/keystores/" + name + ".0.p12", second.toString());

			// The key is referred to by file URI plus alias. Its password is p12pass, because the
			// store and the key share it.
			IVirtualKeyStoreEntry entry = DBTestContext.inTransaction(ctx,
					() -> store.createIDEntry(second + "?alias=me", identity.getCertificateChain()));
			assertArrayEquals(identity.getPrivateKey().getEncoded(), ((IVirtualKeyStoreIDEntry) store
					.getEntry(entry.getAlias())).getPrivateKey(Secret.hide("p12pass".toCharArray())).getEncoded());
		}
	}

	@Test
	void fileResolverUriLeadsBackToTheKey(@TempDir Path dir) throws Exception {
		KeyCertificatePair identity = TestIdentity.create("Resolver URI Test");
		// An alias with a space and "&" checks the encoding of the alias in the URI query.
		File jks = keyStore(dir, "JKS", "id.jks", identity, "me & you", "keypass".toCharArray());
		// the URI kept for a key in a file names the file and the alias, which must survive encoding
		String uri = new JKSResolver(jks.getPath(), "me & you").toURI();
		assertArrayEquals(identity.getPrivateKey().getEncoded(), new URIResolver(null, null, uri)
				.getPrivateKey(Secret.hide("keypass".toCharArray())).getEncoded());
	}
}
