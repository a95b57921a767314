/*
 * Turns a string into a granted authority, trimming whitespace so that " ROLE_ADMIN " from a split
 * list becomes "ROLE_ADMIN". A null source throws.
 */
package de.obvara.spring.security;

import org.springframework.core.convert.converter.Converter;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;

public class GrantedAuthorityConverter implements Converter<String, GrantedAuthority> {

	@Override
	public GrantedAuthority convert(String source) {
		return new SimpleGrantedAuthority(source.trim());
	}

}
