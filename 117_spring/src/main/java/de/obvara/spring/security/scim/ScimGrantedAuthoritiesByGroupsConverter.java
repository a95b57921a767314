package de.obvara.spring.security.scim;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.core.convert.converter.Converter;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;

/**
 * Extract user's groups from 'groups' SCIM's claim and map them to granted
 * authorities.
 * <p>
 * By default a '<em>GROUP_</em>' prefix is added to each group coming from SCIM
 * server. This behaviour can be customized with
 * {@link ScimGrantedAuthoritiesByGroupsConverter#setGroupPrefix(String)}.
 * </p>
 * <p>
 * If lowercase or uppercase is expected for groups, this can be controlled
 * accordingly with methods
 * {@link ScimGrantedAuthoritiesByGroupsConverter#setGroupToLowerCase(boolean)}
 * and
 * {@link ScimGrantedAuthoritiesByGroupsConverter#setGroupToUpperCase(boolean)}.
 * The prefix is not changed. By default, nothing changes.
 * 
 */
public final class ScimGrantedAuthoritiesByGroupsConverter
		implements Converter<Map<String, Object>, Collection<GrantedAuthority>> {

	private static final String DEFAULT_GROUP_PREFIX = "GROUP_";

	private String groupPrefix = DEFAULT_GROUP_PREFIX;
	private boolean groupToUpperCase;
	private boolean groupToLowerCase;

	@SuppressWarnings("unchecked")
	@Override
	public Collection<GrantedAuthority> convert(Map<String, Object> scimData) {
		// Fails with a ClassCastException when an entry is not a map or its "display" is not a
		// string. No "groups" entry gives no authorities.
		List<Map<String, Object>> groups = (List<Map<String, Object>>) scimData.get(ScimIds.groups);
		if (groups == null) {
			return new ArrayList<>();
		}
		return groups.stream().map(g -> g.get(ScimIds.display)).map(String.class::cast).map(group -> {
			// Upper case wins when both flags are set. Only the group name is changed, not the
			// prefix; for example "Admins" with upper case gives "GROUP_ADMINS".
			if (isGroupToUpperCase()) {
				group = group.toUpperCase();
			} else if (isGroupToLowerCase()) {
				group = group.toLowerCase();
			}
			// A null prefix is turned into the text "null" by string concatenation.
			return getGroupPrefix() + group;
		}).map(SimpleGrantedAuthority::new).collect(Collectors.toList());
	}

	public String getGroupPrefix() {
		return groupPrefix;
	}

	public boolean isGroupToLowerCase() {
		return groupToLowerCase;
	}

	public boolean isGroupToUpperCase() {
		return groupToUpperCase;
	}

	/**
	 * Add the prefix on all the groups name during their conversion into
	 * SimpleGrantedAuthority
	 * 
	 * @param groupPrefix
	 */
	public void setGroupPrefix(String groupPrefix) {
		this.groupPrefix = groupPrefix;
	}

	/**
	 * Convert group to lower case before converting it into a
	 * SimpleGrantedAuthority
	 * 
	 * @param groupToLowerCase
	 */
	public void setGroupToLowerCase(boolean groupToLowerCase) {
		this.groupToLowerCase = groupToLowerCase;
	}

	/**
	 * Convert group to upper case before converting it into a
	 * SimpleGrantedAuthority
	 * 
	 * @param groupToUpperCase
	 */
	public void setGroupToUpperCase(boolean groupToUpperCase) {
		this.groupToUpperCase = groupToUpperCase;
	}

}
