/*
 * Creates a CodeExitService owned by this factory and sets its type to "JavaScript", which is the
 * type DocumentJavaScriptCodeExitServicePage checks in supports. The args are ignored.
 */
package com.rentatix.service.functor;

import de.obvara.service.functor.CodeExitService;
import de.obvara.tools.functor.IArgs;

public class DocumentJavaScriptCodeExitServiceFactory extends
		DocumentCodeExitServiceFactory {

	public DocumentJavaScriptCodeExitServiceFactory() {
		super();
	}

	@Override
	protected Object basicCreateInstance(IArgs args) {
		CodeExitService service = new CodeExitService(this);
		service.setType("JavaScript"); //$NON-NLS-1$
		return service;
	}

	@Override
	public Class getResultType() {
		return CodeExitService.class;
	}
}
