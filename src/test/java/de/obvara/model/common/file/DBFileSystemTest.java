package de.obvara.model.common.file;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.spring.eclipselink.EclipseLinkJpaConfiguration;
import de.obvara.tools.liquibase.LiquibaseTools;

import jakarta.persistence.EntityManager;
import jakarta.persistence.EntityManagerFactory;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;

import javax.sql.DataSource;

import org.junit.jupiter.api.Test;
import org.postgresql.ds.PGSimpleDataSource;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.core.env.MapPropertySource;
import org.springframework.orm.jpa.persistenceunit.PersistenceManagedTypes;

/**
 * A file stored in the database file tree through EclipseLink on PostgreSQL (user, password and
 * database "obvara" on localhost:5432) and read back by path through a locator.
 */
class DBFileSystemTest {

	/**
	 * Needs a running PostgreSQL server with this database.
	 */
	static final String CHANGELOG = "de/obvara/model/common/file/test-changelog.xml";

	static DataSource dataSource() {
		PGSimpleDataSource ds = new PGSimpleDataSource();
		ds.setURL("jdbc:postgresql://localhost:5432/obvara");
		ds.setUser("obvara");
		ds.setPassword("obvara");
		return ds;
	}

	/**
	 * The file tree's entities on the test database, their tables made by the change log.
	 */
	static AnnotationConfigApplicationContext context() throws Exception {
		DataSource ds = dataSource();
		AnnotationConfigApplicationContext ctx = new AnnotationConfigApplicationContext();
		ctx.registerBean(DataSource.class, () -> ds);
		// The three entity classes of the file tree.
		ctx.registerBean(PersistenceManagedTypes.class, () -> PersistenceManagedTypes.of(
				DBNode.class.getName(), DBFolder.class.getName(), DBFile.class.getName()));
		ctx.getEnvironment().getPropertySources().addFirst(
				new MapPropertySource("test", Map.of("eclipselink.shared-cache-enabled", "false")));
		ctx.register(EclipseLinkJpaConfiguration.class);
		ctx.refresh();
		// The context is returned open and must be closed by the caller.
		LiquibaseTools.updateDatabase(ctx.getBean(EntityManagerFactory.class), CHANGELOG, null);
		return ctx;
	}

	@Test
	void fileStoredAndReadBackByPath() throws Exception {
		try (AnnotationConfigApplicationContext ctx = context()) {
			EntityManagerFactory emf = ctx.getBean(EntityManagerFactory.class);

			// The database is not reset between runs, so a random folder keeps this run's paths
			// apart from earlier ones.
			String folder = "/test-" + UUID.randomUUID();
			byte[] content = "keystore".getBytes(StandardCharsets.UTF_8);
			EntityManager em = emf.createEntityManager();
			try {
				em.getTransaction().begin();
				// The tree is initialized and committed in its own transaction before any file is
				// created under it.
				DBFileSystem.get().initialize(em);
				em.getTransaction().commit();
				em.getTransaction().begin();
				// The folder and its "stores" subfolder do not exist yet, so creating the file
				// also creates them.
				IDBFile file = DBFileSystem.get().createFile(em, folder + "/stores/a.p12");
				file.setContent(content);
				// a second create of the same path gives the same file
				assertEquals(file, DBFileSystem.get().createFile(em, folder + "/stores/a.p12"));
				// a path through a file is no folder
				assertThrows(IOException.class,
						() -> DBFileSystem.get().createFolder(em, folder + "/stores/a.p12/x"));
				em.getTransaction().commit();
			} finally {
				em.close();
			}

			// A second entity manager with the shared cache off reads what the first committed
			// back from the database.
			EntityManager reader = emf.createEntityManager();
			try {
				// The locator gets its entity manager through this override.
				DBFileLocator locator = new DBFileLocator(folder + "/stores/a.p12") {
					@Override
					protected EntityManager getEntityManager() {
						return reader;
					}
				};
				assertTrue(locator.exists());
				assertEquals(content.length, locator.getLength());
				assertArrayEquals(content, locator.getInputStream().readAllBytes());
				IDBNode stored = DBFileSystem.get().selectByPath(reader, folder + "/stores/a.p12");
				assertTrue(stored.isFile());
				// Stored paths start with the root node's name ahead of the path the caller gave.
				assertEquals("/de.obvara.filesystem.root" + folder + "/stores/a.p12", stored.getPath());
				// A missing path gives null, not an exception.
				assertNull(DBFileSystem.get().selectByPath(reader, folder + "/missing"));
				assertFalse(new DBFileLocator(folder + "/missing") {
					@Override
					protected EntityManager getEntityManager() {
						return reader;
					}
				}.exists());
			} finally {
				reader.close();
			}
		}
	}

	@Test
	void writingToAMissingPathFails() throws Exception {
		try (AnnotationConfigApplicationContext ctx = context()) {
			EntityManagerFactory emf = ctx.getBean(EntityManagerFactory.class);

			EntityManager em = emf.createEntityManager();
			try {
				em.getTransaction().begin();
				DBFileSystem.get().initialize(em);
				em.getTransaction().commit();
				DBFileLocator locator = new DBFileLocator("/test-" + UUID.randomUUID() + "/missing.txt") {
					@Override
					protected EntityManager getEntityManager() {
						return em;
					}
				};
				em.getTransaction().begin();
				// Opening and writing succeed. The missing node is only noticed when the stream is
				// closed.
				OutputStream out = locator.getOutputStream();
				out.write("content".getBytes(StandardCharsets.UTF_8));
				// no node to write into: the content is refused, nothing is stored in its place
				assertThrows(IOException.class, out::close);
				// The transaction still commits after the refused write.
				em.getTransaction().commit();
			} finally {
				em.close();
			}
		}
	}
}

