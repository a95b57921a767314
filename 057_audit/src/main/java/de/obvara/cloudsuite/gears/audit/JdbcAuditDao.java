/*
 * Spring JDBC storage for audit sessions and entries. A session insert returns the
 * database-generated c_id, and each entry row carries that id as its foreign key. The row mappers
 * turn rows back into RecAuditEntry and RecAuditSession objects. Entries are read ordered by
 * sequence number, and sessions ordered by creation time.
 */
package de.obvara.cloudsuite.gears.audit;

import de.obvara.security.audit.v2.core.IAuditSession;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.springframework.jdbc.core.PreparedStatementCreator;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.support.JdbcDaoSupport;
import org.springframework.jdbc.support.GeneratedKeyHolder;
import org.springframework.jdbc.support.KeyHolder;
import org.springframework.transaction.annotation.Transactional;

@Transactional
public class JdbcAuditDao extends JdbcDaoSupport implements IAuditDao {

	private static final String FIELD_ID = "c_id";

	@Override
	public int insert(IAuditSession session, String name) {
		KeyHolder keyHolder = new GeneratedKeyHolder();
		final String sql = "insert into t_audit_session (c_name) values (?)";
		getJdbcTemplate().update(new PreparedStatementCreator() {
			@Override
			public PreparedStatement createPreparedStatement(Connection con) throws SQLException {
				PreparedStatement pst = con.prepareStatement(sql, new String[] { FIELD_ID });
				pst.setString(1, name);
				return pst;
			}
		}, keyHolder);
		return keyHolder.getKey().intValue();
	}

	@Override
	public void insert(RecAuditEntry entry, final int sessionId) {
		final String sql = "insert into t_audit_entry (fk_audit_session, c_command, c_tick, c_sequence_number, c_message, c_seal) values (?, ?, ?, ?, ?, ?)";
		getJdbcTemplate().update(new PreparedStatementCreator() {
			@Override
			public PreparedStatement createPreparedStatement(Connection con) throws SQLException {
				PreparedStatement pst = con.prepareStatement(sql);
				pst.setInt(1, sessionId);
				// The char command is written as a one-character string, and mapRow reads it back
				// with charAt(0), so for example 'X' is stored as "X" and read back as 'X'.
				pst.setString(2, "" + entry.getAuditCommand());
				pst.setLong(3, entry.getAuditTick());
				pst.setInt(4, entry.getAuditSequenceNumber());
				pst.setString(5, entry.getAuditMessage());
				pst.setBytes(6, entry.getAuditSeal());
				return pst;
			}
		});

	}

	@Override
	public List<RecAuditEntry> selectAuditRecord(final int sessionId) {
		// Rows come back sorted by sequence number, which is the order the validator in Auditor
		// receives them.
		final String sql = "select * from t_audit_entry where fk_audit_session = ? order by c_sequence_number";
		return getJdbcTemplate().query(new PreparedStatementCreator() {
			@Override
			public PreparedStatement createPreparedStatement(Connection con) throws SQLException {
				PreparedStatement pst = con.prepareStatement(sql);
				pst.setInt(1, sessionId);
				return pst;
			}
		}, new RowMapper<RecAuditEntry>() {
			@Override
			public RecAuditEntry mapRow(ResultSet rs, int rowNum) throws SQLException {
				// Only the five audit fields are mapped; the result's sessionId and error keep
				// their defaults (0 and null).
				RecAuditEntry result = new RecAuditEntry();
				result.setAuditCommand(rs.getString("c_command").charAt(0));
				result.setAuditMessage(rs.getString("c_message"));
				result.setAuditSeal(rs.getBytes("c_seal"));
				result.setAuditSequenceNumber(rs.getInt("c_sequence_number"));
				result.setAuditTick(rs.getLong("c_tick"));
				return result;
			}
		});
	}

	@Override
	public List<RecAuditSession> selectAuditSession(Object query) {
		// The query argument is not used in the SQL; every session row is returned, oldest
		// c_created first.
		final String sql = "select * from t_audit_session order by c_created";
		return getJdbcTemplate().query(sql, new RowMapper<RecAuditSession>() {
			@Override
			public RecAuditSession mapRow(ResultSet rs, int rowNum) throws SQLException {
				RecAuditSession result = new RecAuditSession();
				result.setId(rs.getInt("c_id"));
				result.setCreated(rs.getTimestamp("c_created"));
				result.setName(rs.getString("c_name"));
				return result;
			}
		});
	}
}
