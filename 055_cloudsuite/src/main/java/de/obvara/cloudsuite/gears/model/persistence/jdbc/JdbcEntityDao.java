/*
 * Base for entity DAOs that read from a JDBC DataSource. It holds the data source and a
 * configurable lookup SQL string, builds a Spring JdbcTemplate for subclasses in init, and offers
 * conversions of values to String or char[] that pass null through unchanged.
 */
package de.obvara.cloudsuite.gears.model.persistence.jdbc;

import de.obvara.cloudsuite.gears.model.entity.common.IEntity;
import de.obvara.cloudsuite.gears.model.persistence.common.CommonEntityDao;

import jakarta.annotation.PostConstruct;

import javax.sql.DataSource;

import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Dao for entity persistence in a JDBC data source
 * 
 * @param <T>
 *            The basic implementation type of the entity.
 */
abstract public class JdbcEntityDao<T extends IEntity> extends CommonEntityDao<T> {

	private DataSource dataSource;

	private JdbcTemplate jdbcTemplate;

	private String lookupSql;

	public JdbcEntityDao() {
	}

	protected char[] convertToChar(Object value) {
		if (value == null) {
			return null;
		}
		return value.toString().toCharArray();
	}

	protected String convertToString(Object value) {
		if (value == null) {
			return null;
		}
		return value.toString();
	}

	public DataSource getDataSource() {
		return dataSource;
	}

	protected JdbcTemplate getJdbcTemplate() {
		return jdbcTemplate;
	}

	public String getLookupSql() {
		return lookupSql;
	}

	@PostConstruct
	public void init() {
		// The template is built once from the data source current at this point, so setDataSource
		// must run before init; a data source set later is not seen by this template.
		this.jdbcTemplate = new JdbcTemplate(getDataSource());
	}

	public void setDataSource(DataSource dataSource) {
		this.dataSource = dataSource;
	}

	public void setLookupSql(String sql) {
		this.lookupSql = sql;
	}

}
