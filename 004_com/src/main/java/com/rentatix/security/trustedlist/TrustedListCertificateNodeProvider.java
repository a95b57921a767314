/*
 * Supplies the certificate tree with a single node, a TrustedListCertificateNodeContainer.
 * getCertificateNodes builds a new list and a new container on every call, so no child cache
 * carries over from one call to the next.
 */
package com.rentatix.security.trustedlist;

import com.rentatix.security.certstore.CommonCertificateNodeProvider;
import com.rentatix.security.certstore.ICertificateNode;

import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.util.ArrayList;
import java.util.List;

public class TrustedListCertificateNodeProvider extends
		CommonCertificateNodeProvider {

	private static ILogger Log = PACKAGE.Log;

	protected List<ICertificateNode> createNodes() {
		// Trace output is written only when the logger allows TRACE.
		if (Log.isLoggable(Level.TRACE)) {
			Log.trace("{}: enter {}", getClass().getSimpleName(),
					"createNodes");
		}
		List<ICertificateNode> list = new ArrayList<ICertificateNode>();
		list.add(new TrustedListCertificateNodeContainer());
		return list;
	}

	@Override
	public List<ICertificateNode> getCertificateNodes() {
		if (Log.isLoggable(Level.TRACE)) {
			Log.trace("{}: enter {}", getClass().getSimpleName(),
					"getCertificateNodes");
		}
		return createNodes();
	}
}
