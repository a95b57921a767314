package de.obvara.security.virtualkeystore.db;

import de.obvara.model.common.file.DBFile;
import de.obvara.model.common.file.DBFolder;
import de.obvara.model.common.file.DBNode;
import de.obvara.model.common.file.DBNodeRepository;
import de.obvara.model.common.security.Certificate;
import de.obvara.model.common.security.CertificateRepository;
import de.obvara.model.common.security.Key;
import de.obvara.model.common.security.KeyRef;
import de.obvara.model.common.security.ServiceInformation;
import de.obvara.spring.eclipselink.EclipseLinkJpaConfiguration;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;

import javax.sql.DataSource;

import org.postgresql.ds.PGSimpleDataSource;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.event.ContextClosedEvent;
import org.springframework.core.env.MapPropertySource;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;
import org.springframework.orm.jpa.persistenceunit.PersistenceManagedTypes;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * A Spring context with EclipseLink and the repositories of the stored certificates, keys and files
 * on PostgreSQL (user, password and database "obvara" on localhost:5432), each in a new empty
 * schema that is dropped when the context closes; the configurations create their tables.
 */
public final class DBTestContext {

	/**
	 * Enables the Spring Data repositories in the packages of both repository classes.
	 */
	@Configuration
	@EnableJpaRepositories(basePackageClasses = { CertificateRepository.class, DBNodeRepository.class })
	static class Repositories {
	}

	/**
	 * A refreshed context with the given configurations (or beans) added, the tables created.
	 */
	public static AnnotationConfigApplicationContext open(Class<?>... components) throws Exception {
		// Manages no entities beyond the fixed set.
		return open(new Class<?>[0], components);
	}

	/**
	 * As {@link #open(Class...)}, with more entity classes to manage.
	 */
	public static AnnotationConfigApplicationContext open(Class<?>[] entities, Class<?>... components)
			throws Exception {
		// A new schema per context keeps concurrent or repeated runs apart.
		PGSimpleDataSource ds = newSchema("keystoretest_");
		String schema = ds.getCurrentSchema();
		AnnotationConfigApplicationContext ctx = new AnnotationConfigApplicationContext();
		ctx.registerBean(DataSource.class, () -> ds);
		List<String> managed = new ArrayList<>(List.of(Certificate.class.getName(),
				ServiceInformation.class.getName(), Key.class.getName(), KeyRef.class.getName(),
				DBNode.class.getName(), DBFolder.class.getName(), DBFile.class.getName()));
		for (Class<?> entity : entities) {
			managed.add(entity.getName());
		}
		ctx.registerBean(PersistenceManagedTypes.class,
				() -> PersistenceManagedTypes.of(managed.toArray(new String[0])));
		// Added first so it wins. With the shared cache off, reads go to the database instead of
		// objects cached across entity managers.
		ctx.getEnvironment().getPropertySources().addFirst(
				new MapPropertySource("test", Map.of("eclipselink.shared-cache-enabled", "false")));
		ctx.register(EclipseLinkJpaConfiguration.class, Repositories.class);
		ctx.register(components);
		// CASCADE drops the tables with the schema. The name is safe to put into SQL only because
		// newSchema builds it from a prefix and a UUID.
		ctx.addApplicationListener((ContextClosedEvent event) -> {
			try (Connection connection = ds.getConnection(); Statement statement = connection.createStatement()) {
				statement.execute("DROP SCHEMA " + schema + " CASCADE");
			} catch (SQLException e) {
				throw new IllegalStateException(e);
			}
		});
		// Tables are created here, when the configurations come up.
		ctx.refresh();
		return ctx;
	}

	/**
	 * A data source on a new empty schema of the test database, named by the prefix.
	 */
	public static PGSimpleDataSource newSchema(String prefix) throws SQLException {
		PGSimpleDataSource ds = new PGSimpleDataSource();
		ds.setURL("jdbc:postgresql://localhost:5432/obvara");
		ds.setUser("obvara");
		ds.setPassword("obvara");
		// Hyphens are not allowed in an unquoted identifier, so they are removed. The UUID hex is
		// lower case, so PostgreSQL's case folding keeps the name unchanged. For example,
		// "keystoretest_" plus 32 hex digits is 45 characters, under the 63-character limit.
		String schema = prefix + UUID.randomUUID().toString().replace("-", "");
		try (Connection connection = ds.getConnection(); Statement statement = connection.createStatement()) {
			statement.execute("CREATE SCHEMA " + schema);
		}
		// Set only after the schema exists; every connection of the context then uses it.
		ds.setCurrentSchema(schema);
		return ds;
	}

	/**
	 * Run <code>work</code> in a transaction of the context.
	 */
	public static <T> T inTransaction(AnnotationConfigApplicationContext ctx, Callable<T> work) {
		// A runtime exception passes through and checked ones are wrapped. Either way the template
		// rolls the transaction back.
		return new TransactionTemplate(ctx.getBean(PlatformTransactionManager.class)).execute(status -> {
			try {
				return work.call();
			} catch (RuntimeException e) {
				throw e;
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
	}

	private DBTestContext() {
	}
}
