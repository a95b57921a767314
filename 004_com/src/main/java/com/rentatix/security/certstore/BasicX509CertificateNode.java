/*
 * Base X.509 certificate node that keeps no properties: the map is always empty, lookups return
 * null and setting a property does nothing.
 */
package com.rentatix.security.certstore;

import de.obvara.security.virtualkeystore.core.ICertificateSupport;

import java.util.Collections;
import java.util.Map;

public abstract class BasicX509CertificateNode extends CertificateNodeBase
		implements IX509CertificateNode, ICertificateSupport {

	public BasicX509CertificateNode() {
		super();
	}

	public BasicX509CertificateNode(boolean immutable) {
		super(immutable);
	}

	public Map<String, String> getProperties() {
		return Collections.emptyMap();
	}

	public String getProperty(String name) {
		return null;
	}

	public void setProperty(String key, String value) {
	}
}
