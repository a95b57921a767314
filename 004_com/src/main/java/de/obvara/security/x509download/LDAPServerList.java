/*
 * Keeps named LDAP server addresses in a TreeMap ordered by name. store writes them to a document
 * built through ElementFactory, with one address element per entry carrying name, host, port and
 * baseDn attributes, and restore reads that form back. store always writes the port but writes
 * host and baseDn only when they are set. restore sets only the attributes it finds on a fresh
 * LDAPAddress.
 */
package de.obvara.security.x509download;

import de.obvara.security.ldap.LDAPAddress;
import de.obvara.tools.infoset.DocumentTools;
import de.obvara.tools.infoset.ElementFactory;
import de.obvara.tools.infoset.IDocument;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementFactory;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * A list of ldap server urls.
 * 
 */
public class LDAPServerList {

	/**
	 * key: name, value: address
	 */
	private Map<String, LDAPAddress> entries = new TreeMap();

	public LDAPServerList() {
		super();
	}

	public Map<String, LDAPAddress> getEntries() {
		// Returns a copy, so changes made by callers do not reach this list. setEntries is the way
		// to replace its contents.
		return new TreeMap(entries);
	}
	
	public Collection<LDAPAddress> getURLs() {
		// Returns the live values view in name order, so later changes to the entries show up in
		// it.
		return entries.values();
	}

	/**
	 * Restore the list of {@link LDAPAddress}s from the externalized
	 * representation in <code>output</code>.
	 * 
	 * @param output
	 * 
	 * @throws IOException
	 */
	public void restore(Reader output) throws IOException {
		// Parsed entries are added to the existing ones rather than replacing them. An element
		// whose name is already present overwrites the earlier address.
		IDocument doc = ElementFactory.get().parse(output);
		IElement root = doc.getRootElement();
		for (Iterator<IElement> i = root.elementIterator(); i.hasNext();) {
			IElement element = i.next();
			LDAPAddress address = new LDAPAddress();
			// A missing name gives a null key, which the TreeMap's natural ordering rejects with a
			// NullPointerException.
			String name = element.attributeValue("name", null);
			String host = element.attributeValue("host", null);
			if (host != null) {
				address.setHost(host);
			}
			String port = element.attributeValue("port", null);
			if (port != null) {
				// A non-numeric port throws NumberFormatException, which is not an IOException. It
				// stops the restore, and entries put before it stay in the map.
				address.setPort(Integer.parseInt(port));
			}
			String baseDn = element.attributeValue("baseDn", null);
			if (baseDn != null) {
				address.setBaseDN(baseDn);
			}
			entries.put(name, address);
		}
	}
	
	/**
	 * @param entries
	 *            the entries to set
	 */
	public void setEntries(Map<String, LDAPAddress> entries) {
		// Clearing and refilling keeps the same map instance, so values views already handed out
		// by getURLs stay current.
		this.entries.clear();
		this.entries.putAll(entries);
	}

	/**
	 * Store a externalized format of the list of {@link LDAPAddress}s in
	 * <code>output</code>.
	 * 
	 * @param output
	 * @throws IOException
	 */
	public void store(Writer output) throws IOException {
		IElementFactory factory = ElementFactory.get();
		IElement root = factory.createElement("ldapServers"); //$NON-NLS-1$
		IDocument doc = factory.createDocument();
		doc.setRootElement(root);
		for (Map.Entry<String, LDAPAddress> entry : entries.entrySet()) {
			String name = entry.getKey();
			LDAPAddress address = entry.getValue();
			IElement eAddress = root.newElementMapped("address"); //$NON-NLS-1$
			eAddress.setAttributeValue("name", name); //$NON-NLS-1$
			if (address.getHost() != null) {
				eAddress.setAttributeValue("host", address.getHost()); //$NON-NLS-1$
			}
			// The port is written unconditionally, since getPort returns a primitive int.
			eAddress
					.setAttributeValue("port", String.valueOf(address.getPort())); //$NON-NLS-1$
			if (address.getBaseDN() != null) {
				eAddress.setAttributeValue("baseDn", address.getBaseDN()); //$NON-NLS-1$
			}
		}
		DocumentTools.save(doc, output);
	}
}
