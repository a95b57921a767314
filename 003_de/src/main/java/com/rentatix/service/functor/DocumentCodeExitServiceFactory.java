/*
 * Shared base for the Any, JavaScript and Script code-exit factories; it adds nothing to
 * CommonServiceFactory.
 */
package com.rentatix.service.functor;

import de.obvara.service.common.CommonServiceFactory;

public abstract class DocumentCodeExitServiceFactory extends
		CommonServiceFactory {

	public DocumentCodeExitServiceFactory() {
		super();
	}
}
