/*
 * Document dispatching factory for printing. It passes "Printer" as the method name to
 * DocumentDispatchingFactory, and ID is its lookup key.
 */
package com.rentatix.application.document.processor;

import de.obvara.processor.document.common.DocumentDispatchingFactory;

public class DocumentPrinterFactory extends DocumentDispatchingFactory {
	public static final String METHOD_PRINTER = "Printer"; //$NON-NLS-1$

	public static final String ID = "com.rentatix.application.document.processor.DocumentPrinterFactory"; //$NON-NLS-1$

	@Override
	protected String getMethodName() {
		return METHOD_PRINTER;
	}
}
