/*
 * Fetches a binary revocation list from an LDAP directory entry named by an ldap URL. The URL is
 * decoded, stripped of its query, and split into a server URL for the JNDI context and a base DN
 * used as the entry name. The CRL attributes of X509Directory are read first, then the ARL
 * attributes, and the first byte array found is returned, else null.
 */
package de.obvara.security.crl.remote;

import de.obvara.security.crl.IRemoteAccessInfo;
import de.obvara.security.crl.IRemoteAccessor;
import de.obvara.security.ldap.LDAPAddress;
import de.obvara.security.ldap.X509Directory;

import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;

/**
 * A generic CRL/OCSP accessor using protocol LDAP.
 * 
 * 
 */
public class RemoteAccessorLDAP implements IRemoteAccessor {

	protected final static String CONTEXT_FACTORY = "com.sun.jndi.ldap.LdapCtxFactory";

	@Override
	public byte[] download(IRemoteAccessInfo remoteAccessInfo)
			throws IOException {
		return download(((RemoteAccessInfoLDAP) remoteAccessInfo).getUrl());
	}

	protected byte[] download(String urlString) throws IOException {
		// Decoding as ISO-8859-1 turns escapes such as %20 in the DN back into plain characters
		// before parsing.
		urlString = URLDecoder.decode(urlString, "ISO-8859-1");
		if (urlString.indexOf('?') > 0) {
			urlString = urlString.substring(0, urlString.indexOf('?'));
		}
		LDAPAddress ldapAddress = null;
		try {
			ldapAddress = LDAPAddress.parse(urlString);
		} catch (URISyntaxException e) {
			IOException ioException = new IOException();
			ioException.initCause(e);
			throw ioException;
		}
		String name = ldapAddress.getBaseDN();
		// The base DN is cleared before getUrl is called, so the DN is passed only as the name
		// given to getAttributes.
		ldapAddress.setBaseDN(null);
		String url = ldapAddress.getUrl();
		Hashtable<String, String> env = new Hashtable<String, String>();
		env.put(Context.INITIAL_CONTEXT_FACTORY, CONTEXT_FACTORY);
		env.put(Context.PROVIDER_URL, url);
		env.put(Context.REFERRAL, "follow");
		// The JDK LDAP provider reads both timeouts in milliseconds, so each is 5 seconds.
		env.put("com.sun.jndi.ldap.read.timeout", "5000");
		env.put("com.sun.jndi.ldap.connect.timeout", "5000");
		DirContext ctx = null;
		try {
			ctx = new InitialDirContext(env);
			byte[] filter = null;
			String[] searchAttrs = new String[X509Directory.ATTR_CERTIFICATE_REVOCATION_LIST_ALL.length
					+ X509Directory.ATTR_AUTHORITY_REVOCATION_LIST_ALL.length];
			System.arraycopy(
					X509Directory.ATTR_CERTIFICATE_REVOCATION_LIST_ALL, 0,
					searchAttrs, 0,
					X509Directory.ATTR_CERTIFICATE_REVOCATION_LIST_ALL.length);
			System.arraycopy(X509Directory.ATTR_AUTHORITY_REVOCATION_LIST_ALL,
					0, searchAttrs,
					X509Directory.ATTR_CERTIFICATE_REVOCATION_LIST_ALL.length,
					X509Directory.ATTR_AUTHORITY_REVOCATION_LIST_ALL.length);
			// The context is closed when this method returns.
			Attributes attrs = ctx.getAttributes(name, searchAttrs);
			if (null == attrs) {
				return null;
			}
			for (int i = 0; i < searchAttrs.length; i++) {
				// An interrupt between attributes ends the search with null rather than an
				// exception.
				if (Thread.currentThread().isInterrupted()) {
					return null;
				}
				Attribute attribute = attrs.get(searchAttrs[i]);
				if (attribute == null) {
					continue;
				}
				for (NamingEnumeration<?> attrEnum = attribute.getAll(); attrEnum
						.hasMoreElements();) {
					Object value = attrEnum.nextElement();
					// Values not delivered as byte[] are skipped, so a string-typed value never
					// counts as a match.
					if (!(value instanceof byte[])) {
						continue;
					}
					filter = (byte[]) value;
					break;
				}
				if (null != filter) {
					break;
				}
			}
			return filter;
		} catch (NamingException e) {
			IOException ioException = new IOException();
			ioException.initCause(e);
			throw ioException;
		} finally {
			// Close failures are swallowed so they cannot replace the result or the
			// NamingException being thrown.
			if (ctx != null) {
				try {
					ctx.close();
				} catch (NamingException e) {
					// ignore failures on close
				}
			}
		}
	}

}
