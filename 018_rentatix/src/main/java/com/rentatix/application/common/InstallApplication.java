/*
 * Once the container has built this bean, installs file-based locator factories for both documents
 * and applications.
 */
package com.rentatix.application.common;

import de.obvara.document.common.DocumentLocatorFactory;
import de.obvara.tools.locator.FileLocatorFactory;

import javax.annotation.PostConstruct;

public class InstallApplication {

	@PostConstruct
	public void perform(){
		DocumentLocatorFactory.set(new FileLocatorFactory());
		ApplicationLocatorFactory.set(new FileLocatorFactory());
	}
	
}
