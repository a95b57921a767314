/*
 * Reads a principal from the rows of the configured lookup query, which gets the converted key as
 * a string for its only parameter. The first row gives the name. A leading "id" claim holds that
 * name, and each row then adds one claim from its key and value columns.
 */
package de.obvara.cloudsuite.gears.model.entity.principal;

import de.obvara.cloudsuite.gears.model.persistence.common.KeyToStringConverter;
import de.obvara.cloudsuite.gears.model.persistence.jdbc.JdbcEntityDao;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ResultSetExtractor;

/**
 * A {@link IPrincipalDao} implementation that uses a database schema as source.
 * 
 */
public class JdbcPrincipalDao extends JdbcEntityDao<IPrincipal> implements IPrincipalDao {

	public JdbcPrincipalDao() {
		setKeyConverter(new KeyToStringConverter());
	}

	@Override
	public IPrincipal lookupItem(Object key) throws IOException {
		if (key == null) {
			return null;
		}
		String lookupKey = String.valueOf(getKeyConverter().convert(key));
		return getJdbcTemplate().query(getLookupSql(), new ResultSetExtractor<IPrincipal>() {
			@Override
			public GenericPrincipal extractData(ResultSet rs) throws SQLException, DataAccessException {
				if (!rs.next()) {
					return null;
				}
				GenericPrincipal result = new GenericPrincipal();
				result.setName(convertToString(rs.getObject("name")));
				GenericClaim claim = new GenericClaim();
				claim.setKey("id");
				claim.setValue(result.getName());
				result.addClaim(claim);
				// Uses do-while because rs.next() has already moved onto the first row. For rows
				// (u1, role, admin) and (u1, dept, sales), the claims are id=u1, role=admin and
				// dept=sales.
				do {
					claim = new GenericClaim();
					claim.setKey(convertToString(rs.getObject("key")));
					claim.setValue(convertToString(rs.getObject("value")));
					result.addClaim(claim);
				} while (rs.next());
				return result;
			}
		}, lookupKey);
	}

}
