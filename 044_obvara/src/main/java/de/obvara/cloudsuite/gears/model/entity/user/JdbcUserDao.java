/*
 * Loads one user from the database by running the inherited lookup SQL with the key as its only
 * parameter. The first row's name, password, passwordHash and salt columns are mapped into a
 * GenericUser.
 */
package de.obvara.cloudsuite.gears.model.entity.user;

import de.obvara.cloudsuite.gears.model.persistence.jdbc.JdbcEntityDao;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ResultSetExtractor;

public class JdbcUserDao extends JdbcEntityDao<IUser> implements IUserDao {

	public JdbcUserDao() {
		super();
	}

	@Override
	public IUser lookupItem(Object key) throws IOException {
		if (key == null) {
			return null;
		}
		// The key is bound as text, so a Long key 42 binds as "42".
		final String id = String.valueOf(key);
		return getJdbcTemplate().query(getLookupSql(), new ResultSetExtractor<GenericUser>() {
			@Override
			public GenericUser extractData(ResultSet rs) throws SQLException, DataAccessException {
				// With no row the result is null; rows after the first are ignored.
				if (!rs.next()) {
					return null;
				}
				GenericUser result = new GenericUser();
				result.setName(convertToString(rs.getObject("name"))); //$NON-NLS-1$
				result.setPassword(convertToChar(rs.getObject("password"))); //$NON-NLS-1$
				result.setPasswordHash(convertToString(rs.getObject("passwordHash"))); //$NON-NLS-1$
				result.setSalt(convertToString(rs.getObject("salt"))); //$NON-NLS-1$
				return result;
			}
		}, id);
	}

}
