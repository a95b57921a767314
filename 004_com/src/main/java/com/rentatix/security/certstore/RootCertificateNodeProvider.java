/*
 * Provides exactly one root node, a RootCertificateContainer, created on the first call to
 * getCertificateNodes. Every later call returns the same cached list.
 */
package com.rentatix.security.certstore;

import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.util.ArrayList;
import java.util.List;

/**
 * Part of the certificate lib subsystem.
 * 
 * A root container.
 * 
 */
public class RootCertificateNodeProvider extends CommonCertificateNodeProvider {

	private static ILogger Log = PACKAGE.Log;

	private List<ICertificateNode> nodes;

	public RootCertificateNodeProvider() {
	}

	protected List<ICertificateNode> createNodes() {
		if (Log.isLoggable(Level.TRACE)) {
			Log.trace("{}: enter {}", getClass().getSimpleName(),
					"createNodes");
		}
		List<ICertificateNode> result = new ArrayList<ICertificateNode>();
		// we wrap our most nodes under a container "root"
		RootCertificateContainer rootContainer = new RootCertificateContainer();
		result.add(rootContainer);
		return result;
	}

	/**
	 * Synchronized so concurrent first callers share one container instead of each creating their
	 * own list.
	 */
	@Override
	public synchronized List<ICertificateNode> getCertificateNodes() {
		if (Log.isLoggable(Level.TRACE)) {
			Log.trace("{}: enter {}", getClass().getSimpleName(),
					"getCertificateNodes");
		}
		if (nodes == null) {
			nodes = createNodes();
		}
		return nodes;
	}

}
