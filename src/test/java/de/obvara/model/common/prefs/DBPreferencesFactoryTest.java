package de.obvara.model.common.prefs;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.obvara.security.virtualkeystore.db.DBTestContext;
import de.obvara.spring.eclipselink.EclipseLinkJpaConfiguration;

import java.sql.Connection;
import java.sql.Statement;
import java.util.Map;

import javax.sql.DataSource;

import org.junit.jupiter.api.Test;
import org.postgresql.ds.PGSimpleDataSource;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.core.env.MapPropertySource;
import org.springframework.orm.jpa.persistenceunit.PersistenceManagedTypes;

/**
 * Preferences stored through the database preferences factory, a bean of a Spring context with
 * EclipseLink on PostgreSQL (user, password and database "obvara" on localhost:5432), in a new
 * schema that is dropped afterwards.
 */
class DBPreferencesFactoryTest {

	private static final String[] TABLES = {
			"t_prefsnode (c_id SERIAL PRIMARY KEY, c_name VARCHAR(255) NOT NULL,"
					+ " fk_prefsnode INTEGER REFERENCES t_prefsnode, c_created TIMESTAMP, c_changed TIMESTAMP,"
					+ " c_update INTEGER)",
			"t_prefsproperty (c_id SERIAL PRIMARY KEY, c_name VARCHAR(255) NOT NULL, c_value VARCHAR(255),"
					+ " fk_prefsnode INTEGER NOT NULL REFERENCES t_prefsnode, c_created TIMESTAMP,"
					+ " c_changed TIMESTAMP, c_update INTEGER)" };

	@Test
	void mainValueIsStoredAndReadBack() throws Exception {
		PGSimpleDataSource ds = DBTestContext.newSchema("prefstest_");
		String schema = ds.getCurrentSchema();
		try (Connection connection = ds.getConnection(); Statement statement = connection.createStatement()) {
			for (String table : TABLES) {
				statement.execute("CREATE TABLE " + table);
			}
		}
		try (AnnotationConfigApplicationContext ctx = new AnnotationConfigApplicationContext()) {
			ctx.registerBean(DataSource.class, () -> ds);
			ctx.registerBean(PersistenceManagedTypes.class,
					() -> PersistenceManagedTypes.of(Node.class.getName(), Property.class.getName()));
			ctx.getEnvironment().getPropertySources().addFirst(new MapPropertySource("test",
					Map.of("eclipselink.shared-cache-enabled", "false")));
			ctx.register(EclipseLinkJpaConfiguration.class, DBPreferencesFactory.class);
			ctx.refresh();

			DBTestContext.inTransaction(ctx, () -> {
				ctx.getBean(DBPreferencesFactory.class).getMain().put("language", "de");
				return null;
			});
			DBPreferencesFactory other = ctx.getAutowireCapableBeanFactory().createBean(DBPreferencesFactory.class);
			assertEquals("de", DBTestContext.inTransaction(ctx, () -> other.getMain().get("language", null)));
		} finally {
			try (Connection connection = ds.getConnection(); Statement statement = connection.createStatement()) {
				statement.execute("DROP SCHEMA " + schema + " CASCADE");
			}
		}
	}
}
