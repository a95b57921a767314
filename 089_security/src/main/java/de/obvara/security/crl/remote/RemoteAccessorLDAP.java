/*
 * Fetches a revocation list over LDAP. It decodes the URL, cuts off any query part and parses the
 * rest to separate the base DN from the server address. It then opens a JNDI directory context on
 * the server, with referrals followed and 5 second timeouts, and reads the CRL and ARL attributes
 * of the base DN entry. The first binary value found is returned. The result is null when the
 * thread is interrupted or when none of the attributes holds a binary value.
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

public class RemoteAccessorLDAP implements IRemoteAccessor {

	protected static final String CONTEXT_FACTORY = "com.sun.jndi.ldap.LdapCtxFactory";

	@Override
	public byte[] download(IRemoteAccessInfo accessInfo) throws IOException {
		RemoteAccessInfoLDAP ldapInfo = (RemoteAccessInfoLDAP) accessInfo;
		String uri = ldapInfo.getUrl();
		return download(uri);
	}

	protected byte[] download(String uri) throws IOException {
		// de-escape the URL
		uri = URLDecoder.decode(uri, "ISO-8859-1");

		//
		// create the base address, that is without the dn
		//
		// strip all parts beginning by ?
		int delimiter = uri.indexOf('?');
		if (delimiter > 0) {
			uri = uri.substring(0, uri.indexOf('?'));
		}
		LDAPAddress address = null;
		try {
			address = LDAPAddress.parse(uri);
		} catch (URISyntaxException e) {
			IOException ioe = new IOException();
			ioe.initCause(e);
			throw ioe;
		}
		// The DN is cleared from the address so that the provider URL names only the server. The
		// saved DN then becomes the name of the entry to read.
		String baseDn = address.getBaseDN();
		address.setBaseDN(null);
		uri = address.getUrl();
		Hashtable env = new Hashtable();
		env.put(Context.INITIAL_CONTEXT_FACTORY, CONTEXT_FACTORY);
		env.put(Context.PROVIDER_URL, uri);
		env.put(Context.REFERRAL, "follow");
		env.put("com.sun.jndi.ldap.read.timeout", "5000");
		env.put("com.sun.jndi.ldap.connect.timeout", "5000");
		DirContext ctx = null;
		try {
			ctx = new InitialDirContext(env);
			// All CRL attribute names come first, followed by all ARL names, so a CRL value is
			// preferred over an ARL value.
			String[] attributeIds = new String[X509Directory.ATTR_CERTIFICATE_REVOCATION_LIST_ALL.length
					+ X509Directory.ATTR_AUTHORITY_REVOCATION_LIST_ALL.length];
			System.arraycopy(X509Directory.ATTR_CERTIFICATE_REVOCATION_LIST_ALL, 0, attributeIds,
					0, X509Directory.ATTR_CERTIFICATE_REVOCATION_LIST_ALL.length);
			System.arraycopy(X509Directory.ATTR_AUTHORITY_REVOCATION_LIST_ALL, 0, attributeIds,
					X509Directory.ATTR_CERTIFICATE_REVOCATION_LIST_ALL.length,
					X509Directory.ATTR_AUTHORITY_REVOCATION_LIST_ALL.length);
			Attributes attrs = ctx.getAttributes(baseDn, attributeIds);
			if (attrs != null) {
				for (int i = 0; i < attributeIds.length; i++) {
					// An interrupt ends the search with null rather than with an exception.
					if (Thread.currentThread().isInterrupted()) {
						return null;
					}
					String attributeId = attributeIds[i];
					Attribute attrCrl = attrs.get(attributeId);
					if (attrCrl != null) {
						for (NamingEnumeration e = attrCrl.getAll(); e.hasMoreElements();) {
							Object value = e.nextElement();
							// Values that are not byte arrays are skipped. The first byte array
							// found wins.
							if (value instanceof byte[]) {
								return (byte[]) value;
							}
						}
					}
				}
			}
		} catch (NamingException e) {
			// Naming failures are wrapped as an IOException that keeps the cause.
			IOException ioe = new IOException();
			ioe.initCause(e);
			throw ioe;
		} finally {
			// The context is closed on every path. A failure while closing is ignored so that it
			// cannot replace the result or the original exception.
			if (ctx != null) {
				try {
					ctx.close();
				} catch (NamingException e) {
					// ignore
				}
			}
		}
		return null;
	}

}
