/*
 * Certificate DAO backed by a JDBC DataSource. The container sets the DataSource and the SQL, then
 * init builds a JdbcTemplate from that DataSource. lookupItem returns null for a null key; any
 * other key is cast to X509CertificateLookupKey and passed to the issuer/serial getCertificate,
 * which returns null for every input.
 */
package de.obvara.cloudsuite.gears.model.entity.certificate;

import jakarta.annotation.PostConstruct;

import java.io.IOException;
import java.math.BigInteger;
import java.security.cert.X509Certificate;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.security.auth.x500.X500Principal;
import javax.sql.DataSource;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.ResultSetExtractor;

/**
 * Dao for X509 certificates
 *
 */
@SuppressWarnings("nls")
public class JdbcX509CertificateDao implements IX509CertificateDao {

	private DataSource dataSource;

	/**
	 * Built in init from dataSource, so setDataSource must run before init; setting another
	 * DataSource afterwards does not change this template.
	 */
	private JdbcTemplate jdbcTemplate;

	/**
	 * Query for getCertificate(String), which binds the id as its one parameter.
	 */
	private String sql;

	@SuppressWarnings("unused")
	protected byte[] getCertificate(String id) throws IOException {
		return jdbcTemplate.query(getSql(), new ResultSetExtractor<byte[]>() {
			@Override
			public byte[] extractData(ResultSet rs) throws SQLException, DataAccessException {
				if (!rs.next()) {
					return null;
				}
				return null;
			}
		}, id);
	}

	public java.security.cert.X509Certificate getCertificate(X500Principal issuer, BigInteger serial)
			throws IOException {
		return null;
	}

	public DataSource getDataSource() {
		return dataSource;
	}

	public JdbcTemplate getJdbcTemplate() {
		return jdbcTemplate;
	}

	public String getSql() {
		return sql;
	}

	@PostConstruct
	public void init() {
		jdbcTemplate = new JdbcTemplate(getDataSource());
	}

	@Override
	public java.security.cert.X509Certificate lookupItem(Object key) throws IOException {
		// A null key returns null before the cast is reached.
		if (key == null) {
			return null;
		}
		X509CertificateLookupKey x509key = (X509CertificateLookupKey) key;
		return getCertificate(x509key.getIssuer(), x509key.getSerial());
	}

	public void setDataSource(DataSource dataSource) {
		this.dataSource = dataSource;
	}

	public void setSql(String sql) {
		this.sql = sql;
	}

}
