package de.obvara.jpa.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.spring.eclipselink.EclipseLinkJpaConfiguration;
import de.obvara.tools.event.EventType;
import de.obvara.tools.liquibase.LiquibaseTools;

import jakarta.persistence.EntityManager;
import jakarta.persistence.EntityManagerFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import liquibase.exception.LiquibaseException;

import org.junit.jupiter.api.Test;
import org.postgresql.ds.PGSimpleDataSource;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.core.env.MapPropertySource;
import org.springframework.orm.jpa.persistenceunit.PersistenceManagedTypes;

/**
 * A persistent object saved, changed and removed through EclipseLink on PostgreSQL (user, password
 * and database "obvara" on localhost:5432), its table made by a Liquibase change log.
 */
class PersistentObjectLifecycleTest {

	/**
	 * Needs a running PostgreSQL server with this database. The tests fail in setup without it.
	 */
	static final String URL = "jdbc:postgresql://localhost:5432/obvara";

	static final String CHANGELOG = "de/obvara/jpa/common/test-changelog.xml";

	static DataSource dataSource() {
		PGSimpleDataSource ds = new PGSimpleDataSource();
		ds.setURL(URL);
		ds.setUser("obvara");
		ds.setPassword("obvara");
		return ds;
	}

	@Test
	void savedChangedAndRemovedWithEvents() throws Exception {
		DataSource ds = dataSource();
		try (AnnotationConfigApplicationContext ctx = new AnnotationConfigApplicationContext()) {
			ctx.registerBean(DataSource.class, () -> ds);
			ctx.registerBean(PersistenceManagedTypes.class,
					() -> PersistenceManagedTypes.of(TestItem.class.getName()));
			// Added first so this value wins over any other property source. The assertions below
			// expect it to come out as EclipseLink's shared cache default.
			ctx.getEnvironment().getPropertySources().addFirst(
					new MapPropertySource("test", Map.of("eclipselink.shared-cache-enabled", "false")));
			ctx.register(EclipseLinkJpaConfiguration.class);
			ctx.refresh();
			EntityManagerFactory emf = ctx.getBean(EntityManagerFactory.class);
			// With flush mode COMMIT, changes reach the database only when the transaction
			// commits.
			assertEquals("COMMIT", emf.getProperties().get("eclipselink.persistence-context.flush-mode"));
			assertEquals("false", emf.getProperties().get("eclipselink.cache.shared.default"));

			// Runs after refresh because the change log is applied through the factory's
			// connection.
			LiquibaseTools.updateDatabase(emf, CHANGELOG, null);

			TestItem item = new TestItem();
			item.setName("first");
			List<String> events = new ArrayList<>();
			// Listeners are registered before persist so the list records all six events in the
			// order they fire.
			for (EventType type : List.of(BeforeInsertEvent.ID, AfterInsertEvent.ID, BeforeUpdateEvent.ID,
					AfterUpdateEvent.ID, BeforeRemoveEvent.ID, AfterRemoveEvent.ID)) {
				item.addNotificationListener(type, event -> events.add(event.getClass().getSimpleName()));
			}
			EntityManager em = emf.createEntityManager();
			try {
				em.getTransaction().begin();
				em.persist(item);
				em.getTransaction().commit();
				assertNotNull(item.getId());
				assertNotNull(item.getCreated());
				assertTrue(item.isPersistent());
				// A commit clears the dirty flag that setName sets.
				assertFalse(item.isDirty());

				em.getTransaction().begin();
				item.setName("second");
				assertTrue(item.isDirty());
				em.getTransaction().commit();
				// One insert and one update leave the update counter at 2.
				assertEquals(2, item.getUpdate());
				// A mutable copy is needed because the query builders remove null-valued entries
				// from the map they get.
				Map<String, Object> byName = new HashMap<>(Map.of("name", "second"));
				assertEquals(1, BasicPersistentObject.count(em, TestItem.class, byName));

				em.getTransaction().begin();
				em.remove(item);
				em.getTransaction().commit();
				assertFalse(item.isPersistent());
				// The id is still readable after removal and is used to check that no row is left.
				assertEquals(0, BasicPersistentObject.count(em, TestItem.class, new HashMap<>(Map.of("id", item.getId()))));
			} finally {
				em.close();
			}
			assertEquals(List.of("BeforeInsertEvent", "AfterInsertEvent", "BeforeUpdateEvent", "AfterUpdateEvent",
					"BeforeRemoveEvent", "AfterRemoveEvent"), events);
		}
	}

	@Test
	void reinsertIsRefusedBeforeListenersAndTimestamps() {
		TestItem item = new TestItem();
		// An id makes the item look already stored.
		item.setId(7);
		List<Object> events = new ArrayList<>();
		item.addNotificationListener(BeforeInsertEvent.ID, events::add);
		// The refusal comes before any listener fires or the created time is set.
		assertThrows(IllegalStateException.class, item::hookBeforeInsert);
		assertTrue(events.isEmpty());
		assertNull(item.getCreated());
	}

	@Test
	void nullValuesBecomeIsNullAndLeaveTheParameters() {
		// Insertion order fixes the order of the conditions in the expected query text.
		Map<String, Object> parameters = new LinkedHashMap<>();
		parameters.put("name", "a");
		parameters.put("changed", null);
		assertEquals("SELECT x FROM TestItem x WHERE x.name = :name AND x.changed IS NULL",
				BasicPersistentObject.createDefaultQuery(TestItem.class, parameters));
		// The null entry became IS NULL and was removed, so no parameter is bound for it.
		assertEquals(Map.of("name", "a"), parameters);
		// An empty map gives a query without WHERE.
		assertEquals("SELECT count(x) FROM TestItem x", BasicPersistentObject.createDefaultCount(TestItem.class,
				new HashMap<>()));
	}

	@Test
	void wrongPasswordIsASetupFailure() {
		// A failed login surfaces as a LiquibaseException, not as an SQLException.
		assertThrows(LiquibaseException.class,
				() -> LiquibaseTools.updateDatabase(URL, "obvara", "wrong", CHANGELOG, null));
	}
}
