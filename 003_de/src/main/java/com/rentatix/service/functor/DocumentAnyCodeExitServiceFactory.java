/*
 * Creates a CodeExitService owned by this factory without setting any type. The args are ignored,
 * and getResultType reports CodeExitService.
 */
package com.rentatix.service.functor;

import de.obvara.service.functor.CodeExitService;
import de.obvara.tools.functor.IArgs;

public class DocumentAnyCodeExitServiceFactory extends
		DocumentCodeExitServiceFactory {

	public DocumentAnyCodeExitServiceFactory() {
		super();
	}

	@Override
	protected Object basicCreateInstance(IArgs args) {
		return new CodeExitService(this);
	}

	@Override
	public Class getResultType() {
		return CodeExitService.class;
	}
}
