/*
 * Named list of LDAP server addresses, kept sorted by name. It is saved to and read from a
 * document with one "address" element per entry, carrying name, host, port and baseDn attributes.
 */
package com.rentatix.security.x509download;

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
import java.util.Map.Entry;
import java.util.TreeMap;

public class LDAPServerList {

	/**
	 * Sorted by name, so getURLs and store both iterate in name order; LDAPBasedX509Provider tries
	 * servers in this order.
	 */
	private Map<String, LDAPAddress> entries = new TreeMap<String, LDAPAddress>();

	public Map<String, LDAPAddress> getEntries() {
		// Returns a copy, so edits to it change nothing here until they are passed to setEntries.
		return new TreeMap<>(entries);
	}

	public Collection<LDAPAddress> getURLs() {
		// A live view of the values, not a copy.
		return entries.values();
	}

	/**
	 * Adds to the current entries without clearing them. An element whose name is already present
	 * replaces that entry, and a non-numeric port fails with NumberFormatException.
	 */
	public void restore(Reader reader) throws IOException {
		IDocument doc = ElementFactory.get().parse(reader);
		IElement rootElement = doc.getRootElement();
		Iterator it = rootElement.elementIterator();
		while (it.hasNext()) {
			IElement next = (IElement) it.next();
			LDAPAddress address = new LDAPAddress();
			String name = next.attributeValue("name", null);
			String host = next.attributeValue("host", null);
			if (host != null) {
				address.setHost(host);
			}
			String port = next.attributeValue("port", null);
			if (port != null) {
				address.setPort(Integer.parseInt(port));
			}
			String base = next.attributeValue("baseDn", null);
			if (base != null) {
				address.setBaseDN(base);
			}
			entries.put(name, address);
		}
	}

	public void setEntries(Map<String, LDAPAddress> entries) {
		// Replaces every entry with those of the given map; the map itself is not kept, so later
		// changes to it have no effect here.
		this.entries.clear();
		this.entries.putAll(entries);
	}

	public void store(Writer writer) throws IOException {
		IElementFactory factory = ElementFactory.get();
		IElement rootElement = factory.createElement("ldapServers");
		IDocument doc = factory.createDocument();
		doc.setRootElement(rootElement);
		for (Iterator<Entry<String, LDAPAddress>> iter = entries.entrySet()
				.iterator(); iter.hasNext();) {
			Entry<String, LDAPAddress> e = iter.next();
			String name = e.getKey();
			LDAPAddress value = e.getValue();
			IElement child = rootElement.newElement("address");
			child.setAttributeValue("name", name);
			if (value.getHost() != null) {
				child.setAttributeValue("host", value.getHost());
			}
			// The port is always written, while host and baseDn are written only when set. This
			// matches restore, which leaves absent attributes at the LDAPAddress defaults.
			child.setAttributeValue("port", String.valueOf(value.getPort()));
			if (value.getBaseDN() != null) {
				child.setAttributeValue("baseDn", value.getBaseDN());
			}
		}
		DocumentTools.save(doc, writer);
	}

}
