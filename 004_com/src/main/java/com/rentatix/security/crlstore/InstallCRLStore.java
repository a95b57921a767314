/*
 * Sets up the CRL store environment singleton during post-construction: it hands over the base
 * directory, then creates the store. The base directory defaults to the file environment's base
 * directory. setContext replaces it when given an IFileEnvironment, so the context must be set
 * before perform runs.
 */
package com.rentatix.security.crlstore;

import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.component.IContextSupport;
import de.obvara.tools.environment.file.FileEnvironment;
import de.obvara.tools.environment.file.IFileEnvironment;
import de.obvara.tools.locator.FileLocator;
import de.obvara.tools.locator.ILocator;

import javax.annotation.PostConstruct;

/**
 * Internal support to install the crl store environment
 * 
 */
public class InstallCRLStore implements IContextSupport {

	private ILocator baseDir;

	public InstallCRLStore() {
		super();
		baseDir = new FileLocator(FileEnvironment.get().getBaseDir());
	}

	@PostConstruct
	public void perform() {
		// Must precede install so the environment has its base directory when the store is
		// created.
		CRLStoreEnvironment.get().setBaseDir(baseDir);
		CRLStoreEnvironment.get().install();
	}

	public void setContext(Object context) throws ConfigurationException {
		// Other context types are ignored, and the default base directory stays.
		if (context instanceof IFileEnvironment) {
			baseDir = new FileLocator(((IFileEnvironment) context).getBaseDir());
		}
	}
}
