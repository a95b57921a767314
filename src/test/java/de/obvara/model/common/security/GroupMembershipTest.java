package de.obvara.model.common.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import de.obvara.security.virtualkeystore.db.DBTestContext;
import de.obvara.spring.eclipselink.EclipseLinkJpaConfiguration;

import jakarta.persistence.EntityManager;
import jakarta.persistence.EntityManagerFactory;

import java.sql.Connection;
import java.sql.Statement;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.junit.jupiter.api.Test;
import org.postgresql.ds.PGSimpleDataSource;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.core.env.MapPropertySource;
import org.springframework.orm.jpa.persistenceunit.PersistenceManagedTypes;

/**
 * Users and their groups stored through EclipseLink on PostgreSQL (user, password and database
 * "obvara" on localhost:5432), in a new schema that is dropped afterwards.
 */
class GroupMembershipTest {

	/**
	 * Made by hand in the order of their references: t_user and t_group come before the tables
	 * that refer to them. Column names must match the entities' mappings.
	 */
	private static final String[] TABLES = {
			"t_user (c_id SERIAL PRIMARY KEY, c_administrator BOOLEAN NOT NULL, c_locked BOOLEAN NOT NULL,"
					+ " c_name VARCHAR(255) NOT NULL, c_email VARCHAR(255), c_principal_id INTEGER,"
					+ " c_principal_type VARCHAR(255), c_created TIMESTAMP, c_changed TIMESTAMP, c_update INTEGER)",
			"t_group (c_id SERIAL PRIMARY KEY, c_administrator BOOLEAN NOT NULL, c_name VARCHAR(255) NOT NULL,"
					+ " c_created TIMESTAMP, c_changed TIMESTAMP, c_update INTEGER)",
			"t_permission (c_id SERIAL PRIMARY KEY, c_type VARCHAR(31), c_definition VARCHAR(255) NOT NULL,"
					+ " fk_group INTEGER NOT NULL REFERENCES t_group, c_created TIMESTAMP, c_changed TIMESTAMP,"
					+ " c_update INTEGER)",
			"t_credential (c_id SERIAL PRIMARY KEY, c_type VARCHAR(31), c_context VARCHAR(255), c_valid_from DATE,"
					+ " c_valid_to DATE, fk_user INTEGER NOT NULL REFERENCES t_user, c_created TIMESTAMP,"
					+ " c_changed TIMESTAMP, c_update INTEGER)",
			"t_user_group (fk_user INTEGER NOT NULL REFERENCES t_user, fk_group INTEGER NOT NULL REFERENCES t_group)",
			"t_user_credential (fk_user INTEGER NOT NULL REFERENCES t_user,"
					+ " fk_credential INTEGER NOT NULL REFERENCES t_credential)" };

	@Test
	void removingAUserKeepsItsGroupAndTheOtherMembers() throws Exception {
		// Each run gets a schema of its own. The data source's current schema points at it.
		PGSimpleDataSource ds = DBTestContext.newSchema("grouptest_");
		// Kept so the schema can be dropped at the end.
		String schema = ds.getCurrentSchema();
		try (Connection connection = ds.getConnection(); Statement statement = connection.createStatement()) {
			for (String table : TABLES) {
				// Each entry starts with its table name, so prefixing CREATE TABLE gives a full
				// statement.
				statement.execute("CREATE TABLE " + table);
			}
		}
		try (AnnotationConfigApplicationContext ctx = new AnnotationConfigApplicationContext()) {
			ctx.registerBean(DataSource.class, () -> ds);
			ctx.registerBean(PersistenceManagedTypes.class, () -> PersistenceManagedTypes.of(User.class.getName(),
					Group.class.getName(), Permission.class.getName(), StaticPermission.class.getName(),
					Credential.class.getName()));
			ctx.getEnvironment().getPropertySources().addFirst(new MapPropertySource("test",
					Map.of("eclipselink.shared-cache-enabled", "false")));
			ctx.register(EclipseLinkJpaConfiguration.class);
			ctx.refresh();
			EntityManager em = ctx.getBean(EntityManagerFactory.class).createEntityManager();
			try {
				em.getTransaction().begin();
				Group group = Group.create();
				group.setName("signers");
				User alice = User.create();
				alice.setName("alice");
				alice.addGroup(group);
				User bob = User.create();
				bob.setName("bob");
				bob.addGroup(group);
				// Only the users are persisted. The test expects the group to be stored with them.
				em.persist(alice);
				em.persist(bob);
				em.getTransaction().commit();

				em.getTransaction().begin();
				em.remove(alice);
				em.getTransaction().commit();
				// Clearing the persistence context makes the selects below load from the database,
				// not from the objects still held.
				em.clear();

				assertNull(User.select(em, "alice"));
				Group stored = Group.select(em, "signers");
				assertNotNull(stored);
				// Removing alice leaves the group and bob's membership in place.
				assertEquals(List.of("bob"), stored.getUsers().stream().map(User::getName).toList());
			} finally {
				em.close();
			}
		} finally {
			// The schema is dropped even when the test fails. CASCADE takes its tables with it.
			try (Connection connection = ds.getConnection(); Statement statement = connection.createStatement()) {
				statement.execute("DROP SCHEMA " + schema + " CASCADE");
			}
		}
	}
}
