package de.obvara.security.certstore.store.db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.model.common.security.Certificate;
import de.obvara.model.common.security.CertificateRepository;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certstore.library.core.DefaultCertificateLibrary;
import de.obvara.security.certstore.library.core.ICertificateLibrary;
import de.obvara.security.certstore.node.CertStoreNodeFactory;
import de.obvara.security.certstore.node.CertStoreNodeTools;
import de.obvara.security.certstore.node.ICertStoreCertificateNode;
import de.obvara.security.certstore.node.ICertStoreNode;
import de.obvara.security.certstore.node.IMutableCertStoreContainerNode;
import de.obvara.security.certstore.store.db.manage.CertificateLibrarian;
import de.obvara.security.certstore.store.db.model.CLCertificate;
import de.obvara.security.certstore.store.db.model.CLCertificateRepository;
import de.obvara.security.certstore.store.db.model.CLFolder;
import de.obvara.security.certstore.store.db.model.CLItem;
import de.obvara.security.certstore.store.db.model.CLItemRepository;
import de.obvara.security.certstore.store.db.model.CLKey;
import de.obvara.security.certstore.store.db.node.CLFolderNode;
import de.obvara.security.certstore.store.db.node.CLNodeProvider;
import de.obvara.security.virtualkeystore.TestIdentity;
import de.obvara.security.virtualkeystore.core.IVirtualKeyStore;
import de.obvara.security.virtualkeystore.core.IVirtualKeyStoreEntry;
import de.obvara.security.virtualkeystore.core.VirtualKeyStore;
import de.obvara.security.virtualkeystore.db.DBKeyStoreConfiguration;
import de.obvara.security.virtualkeystore.db.DBKeyStoreTools;
import de.obvara.security.virtualkeystore.db.DBTestContext;
import de.obvara.tools.servicelocator.ServiceLocator;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;

/**
 * A certificate imported into the certificate library kept in the database (the
 * {@link CLNodeProvider} tree through JPA), found from the library root and removed again.
 */
class CertificateLibraryDBTest {


	static final Class<?>[] ENTITIES = { CLItem.class, CLFolder.class, CLCertificate.class, CLKey.class };

	@Configuration
	@EnableJpaRepositories(basePackageClasses = CLItemRepository.class)
	static class Repositories {
	}

	static AnnotationConfigApplicationContext open(Class<?>... components) throws Exception {
		return DBTestContext.open(ENTITIES, components);
	}

	@Test
	void certificateImportedFoundAndRemoved() throws Exception {
		IX509Certificate certificate = TestIdentity.create("DB Library Test").getCertificate();
		String group = "Imported " + UUID.randomUUID();
		ICertificateLibrary library = new DefaultCertificateLibrary();
		ServiceLocator.get().put(ICertificateLibrary.class, library);
		try (AnnotationConfigApplicationContext ctx = open(Repositories.class, DBKeyStoreConfiguration.class,
				DBCertStoreConfiguration.class, CLNodeProvider.class)) {
			ServiceLocator.get().put(IVirtualKeyStore.class, ctx.getBean(IVirtualKeyStore.class));
			CLNodeProvider provider = ctx.getBean(CLNodeProvider.class);
			// the provider joined the library when it was set up
			assertTrue(library.getCertStoreNodeProviders().contains(provider));

			DBTestContext.inTransaction(ctx, () -> {
				CLFolderNode root = (CLFolderNode) provider.getCertStoreNode();
				IMutableCertStoreContainerNode folder = CertStoreNodeFactory.get(root).createContainerNode();
				folder.setName(group);
				root.addChild(folder);
				IVirtualKeyStoreEntry entry = VirtualKeyStore.get().createCertificateEntry(certificate);
				ICertStoreCertificateNode node = CertStoreNodeFactory.get(folder).createCertificateNode(entry);
				node.setName("DB Library Test");
				folder.addChild(node);
				return null;
			});

			DBTestContext.inTransaction(ctx, () -> {
				ICertStoreNode found = CertStoreNodeTools.findNode(library.getCertStoreNode(), certificate);
				assertEquals("DB Library Test", found.getName());
				assertEquals(group, found.getParent().getName());
				assertEquals(certificate, ((ICertStoreCertificateNode) found).getCertificate());
				found.dispose();
				return null;
			});

			DBTestContext.inTransaction(ctx, () -> {
				assertNull(CertStoreNodeTools.findNode(library.getCertStoreNode(), certificate));
				assertEquals(0, ((CLFolderNode) provider.getCertStoreNode().getChild(group)).size());
				provider.getCertStoreNode().getChild(group).dispose();
				return null;
			});
		} finally {
			ServiceLocator.get().remove(IVirtualKeyStore.class);
			ServiceLocator.get().remove(ICertificateLibrary.class);
		}
	}

	@Test
	void childRemovedFromAFolderLeavesItsChildren() throws Exception {
		ICertificateLibrary library = new DefaultCertificateLibrary();
		ServiceLocator.get().put(ICertificateLibrary.class, library);
		try (AnnotationConfigApplicationContext ctx = open(Repositories.class, DBKeyStoreConfiguration.class,
				DBCertStoreConfiguration.class, CLNodeProvider.class)) {
			CLNodeProvider provider = ctx.getBean(CLNodeProvider.class);
			DBTestContext.inTransaction(ctx, () -> {
				CLFolderNode folder = (CLFolderNode) provider.getCertStoreNode();
				List<CLFolderNode> children = new ArrayList<>();
				for (String name : List.of("A", "B", "C", "D")) {
					CLFolderNode child = (CLFolderNode) folder.createContainerNode();
					child.setName(name);
					children.add(child);
				}
				folder.addChild(children.get(0));
				folder.addChild(children.get(1));
				folder.addChild(children.get(2));
				folder.removeChild(children.get(1));
				folder.addChild(children.get(3));
				// A, C and D follow each other, the removed B is left out
				assertEquals(List.of(0, 1, 2), List.of(children.get(0).getFolder().getIndex(),
						children.get(2).getFolder().getIndex(), children.get(3).getFolder().getIndex()));
				assertEquals(-1, children.get(1).getFolder().getIndex());
				return null;
			});
		} finally {
			ServiceLocator.get().remove(ICertificateLibrary.class);
		}
	}

	@Test
	void librarianKeepsACertificateOnceAndClosesTheGapWhenOneIsDeleted() throws Exception {
		try (AnnotationConfigApplicationContext ctx = open(Repositories.class,
				DBCertStoreConfiguration.class)) {
			CertificateLibrarian librarian = ctx.getBean(CertificateLibrarian.class);
			CLCertificateRepository items = ctx.getBean(CLCertificateRepository.class);
			CertificateRepository certificates = ctx.getBean(CertificateRepository.class);
			Certificate first = certificates.save(DBKeyStoreTools.createDBCertificate(
					TestIdentity.create("First").getCertificate()));
			Certificate second = certificates.save(DBKeyStoreTools.createDBCertificate(
					TestIdentity.create("Second").getCertificate()));
			for (Certificate certificate : List.of(first, second, first)) {
				DBTestContext.inTransaction(ctx, () -> {
					librarian.addCertificate(certificate);
					return null;
				});
			}
			// a second entry for the first certificate would make this lookup fail
			int index = items.findByCertificate(first).orElseThrow().getIndex();
			assertEquals(index + 1, items.findByCertificate(second).orElseThrow().getIndex());

			DBTestContext.inTransaction(ctx, () -> {
				librarian.deleteCertificate(first);
				return null;
			});
			// the entries after the deleted one move up
			assertEquals(index, items.findByCertificate(second).orElseThrow().getIndex());
			assertTrue(items.findByCertificate(first).isEmpty());
			DBTestContext.inTransaction(ctx, () -> {
				librarian.deleteCertificate(second);
				return null;
			});
		}
	}
}
