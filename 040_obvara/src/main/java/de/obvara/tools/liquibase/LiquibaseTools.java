/*
 * Runs a Liquibase changelog update against a database reached through a DataSource, a JPA factory
 * or persistence unit, or a JDBC URL with credentials. Each entry point obtains a JDBC connection,
 * wraps it in a Liquibase Database through a createDatabaseObject overload, and then calls
 * updateDatabase(Database, ...), which loads the changelog and applies it with the given contexts.
 * Cleanup depends on the entry point: the DataSource variant closes its connection, the JPA
 * variant commits its transaction, and the URL variant closes the Database.
 */
package de.obvara.tools.liquibase;

import de.obvara.tools.string.StringTools;

import jakarta.persistence.EntityManager;
import jakarta.persistence.EntityManagerFactory;
import jakarta.persistence.Persistence;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import javax.sql.DataSource;

import liquibase.Liquibase;
import liquibase.database.Database;
import liquibase.database.DatabaseFactory;
import liquibase.database.jvm.JdbcConnection;
import liquibase.exception.LiquibaseException;
import liquibase.exception.SetupException;
import liquibase.resource.ClassLoaderResourceAccessor;
import liquibase.resource.CompositeResourceAccessor;
import liquibase.resource.ResourceAccessor;

@SuppressWarnings("deprecation")
public class LiquibaseTools {

	/**
	 * Lets LiquibaseException pass through unchanged and wraps any other failure in
	 * SetupException, so callers handle only one checked exception type.
	 */
	protected static Database createDatabaseObject(Connection connection) throws LiquibaseException {
		try {
			DatabaseFactory databaseFactory = DatabaseFactory.getInstance();
			return databaseFactory
					.findCorrectDatabaseImplementation(new JdbcConnection(connection));
		} catch (LiquibaseException e) {
			throw e;
		} catch (Exception e) {
			throw new SetupException(e);
		}
	}

	/**
	 * A new connection is taken from the DataSource on each call and handed to the returned
	 * Database.
	 */
	protected static Database createDatabaseObject(DataSource dataSource) throws LiquibaseException {
		try {
			DatabaseFactory databaseFactory = DatabaseFactory.getInstance();
			return databaseFactory
					.findCorrectDatabaseImplementation(new JdbcConnection(dataSource.getConnection()));
		} catch (LiquibaseException e) {
			throw e;
		} catch (Exception e) {
			throw new SetupException(e);
		}
	}

	protected static Database createDatabaseObject(String url, String user, String password, String schema)
			throws LiquibaseException {
		try {
			Properties info = new Properties();
			// Properties is a Hashtable and rejects null values, so a missing user or password is
			// left out rather than stored.
			if (user != null) {
				info.put("user", user);
			}
			if (password != null) {
				info.put("password", password);
			}
			Connection connection = DriverManager.getConnection(url, info);
			DatabaseFactory databaseFactory = DatabaseFactory.getInstance();
			Database database = databaseFactory
					.findCorrectDatabaseImplementation(new JdbcConnection(connection));
			// The schema is passed through StringTools.trimToNull before it becomes the default
			// schema; the URL entry point passes null here.
			database.setDefaultSchemaName(StringTools.trimToNull(schema));
			return database;
		} catch (LiquibaseException e) {
			throw e;
		} catch (Exception e) {
			throw new SetupException(e);
		}
	}

	public static void updateDatabase(DataSource dataSource, String changeLog, String contexts) throws LiquibaseException, SQLException {
		Connection connection = null;
		try {
			connection = dataSource.getConnection();
			Database database = createDatabaseObject(connection);
			updateDatabase(database, changeLog, contexts);
		} finally {
			// An error raised while closing is swallowed so that it cannot replace an exception
			// thrown by the update itself.
			if (connection != null) {
				try {
					connection.close();
				} catch (SQLException e) {
				}
			}
		}

	}

	public static void updateDatabase(EntityManagerFactory emf, String changeLog, String contexts) throws LiquibaseException {
		EntityManager em = null;
		try {
			em = emf.createEntityManager();
			// The connection is unwrapped only after a transaction has begun, and the work done
			// through it ends with the commit in the finally block.
			em.getTransaction().begin();
			Connection connection = em.unwrap(Connection.class);
			Database database = createDatabaseObject(connection);
			updateDatabase(database, changeLog, contexts);
		} finally {
			if (em != null) {
				// This commit runs whether the update succeeded or threw.
				em.getTransaction().commit();
			}
		}
	}

	public static void updateDatabase(Database database, String changeLog, String contexts) throws LiquibaseException {
		List<ResourceAccessor> accessors = new ArrayList<ResourceAccessor>();
		ClassLoader me_classLoader = LiquibaseTools.class.getClassLoader();
		// The changelog path is looked up through this class's own class loader and through a
		// second, default ClassLoaderResourceAccessor, both combined into one composite accessor.
		ClassLoaderResourceAccessor this_accessor = new ClassLoaderResourceAccessor(me_classLoader);
		ClassLoaderResourceAccessor database_accessor = new ClassLoaderResourceAccessor();
		accessors.add(this_accessor);
		accessors.add(database_accessor);
		CompositeResourceAccessor accessor = new CompositeResourceAccessor(accessors);
		Liquibase liquibase = new Liquibase(changeLog, accessor, database);
		liquibase.update(contexts);
	}

	public static void updateDatabase(String persistenceUnit, String changeLog, String contexts) throws LiquibaseException {
		// A new factory is created on each call and is closed afterwards.
		EntityManagerFactory emf = Persistence.createEntityManagerFactory(persistenceUnit, new HashMap());
		try {
			updateDatabase(emf, changeLog, contexts);
		} finally {
			emf.close();
		}
	}

	public static void updateDatabase(String url, String user, String password, String changeLog, String contexts)
			throws LiquibaseException {
		Database database = createDatabaseObject(url, user, password, null);
		try {
			updateDatabase(database, changeLog, contexts);
		} finally {
			// Closing the Liquibase Database also closes the JDBC connection that
			// createDatabaseObject opened through DriverManager, on both success and failure.
			database.close();
		}
	}

}
