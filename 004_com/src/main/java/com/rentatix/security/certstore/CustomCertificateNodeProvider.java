/*
 * Supplies the children of the environment's custom library as certificate nodes, or an empty list
 * when no custom library exists. Like every CommonCertificateNodeProvider, it registers itself
 * with the certificate library after construction.
 */
package com.rentatix.security.certstore;

import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.util.Collections;
import java.util.List;

/**
 * Provides the nodes of the custom certificate library.
 * 
 * 
 */
public class CustomCertificateNodeProvider extends CommonCertificateNodeProvider {
	private static ILogger Log = PACKAGE.Log;

	@Override
	public List<ICertificateNode> getCertificateNodes() {
		if( Log.isLoggable(Level.TRACE)) {
			Log.trace("{}: enter {}", getClass().getSimpleName(), "getCertificateNodes"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		IMutableCertificateContainerNode containerNode = CertificateStoreEnvironment.get().getCustomLibrary();
		if( containerNode == null ){
			return Collections.<ICertificateNode>emptyList();
		}
		return containerNode.getChildren();
	}	
}
