package de.obvara.model.common.prefs;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.obvara.security.virtualkeystore.db.DBTestContext;

import java.sql.Connection;
import java.sql.Statement;

import javax.sql.DataSource;

import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * Preferences stored through the database preferences factory, a bean of the test database's Spring
 * context (a new schema, dropped when it closes), with the preferences tables created.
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
		try (AnnotationConfigApplicationContext ctx = DBTestContext.open(new Class<?>[] { Node.class, Property.class },
				DBPreferencesFactory.class)) {
			try (Connection connection = ctx.getBean(DataSource.class).getConnection();
					Statement statement = connection.createStatement()) {
				for (String table : TABLES) {
					statement.execute("CREATE TABLE " + table);
				}
			}
			DBTestContext.inTransaction(ctx, () -> {
				ctx.getBean(DBPreferencesFactory.class).getMain().put("language", "de");
				return null;
			});
			DBPreferencesFactory other = ctx.getAutowireCapableBeanFactory().createBean(DBPreferencesFactory.class);
			assertEquals("de", DBTestContext.inTransaction(ctx, () -> other.getMain().get("language", null)));
		}
	}
}
