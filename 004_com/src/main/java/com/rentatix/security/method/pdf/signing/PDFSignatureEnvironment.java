/*
 * Holds one shared environment, returned by get, whose decorator factories are looked up from
 * Outlet on the first request and cached.
 */
package com.rentatix.security.method.pdf.signing;

import de.obvara.tools.factory.IFactory;
import de.obvara.tools.factory.Outlet;

/**
 * The shared PDF signature environment.
 * <p>
 * It provides the available signature decorator factories.
 * 
 */
public class PDFSignatureEnvironment {

	static private PDFSignatureEnvironment ACTIVE = new PDFSignatureEnvironment();

	static public PDFSignatureEnvironment get() {
		return ACTIVE;
	}

	public static final String INSTRUMENTNAME = "com.rentatix.security.method.pdf.signing";

	private IFactory[] decoratorFactories;

	public PDFSignatureEnvironment() {
		super();
	}

	public IFactory[] getDecoratorFactories() {
		// The lookup happens once and is copied element by element into a new array. The same
		// array is returned on every later call, so factories registered afterwards are not seen.
		if (decoratorFactories == null) {
			IFactory[] factories = Outlet.get().lookupFactories(
					ISignatureDecorator.class);
			decoratorFactories = new IFactory[factories.length];
			for (int i = 0; i < factories.length; i++) {
				IFactory iFactory = factories[i];
				decoratorFactories[i] = iFactory;
			}
		}
		return decoratorFactories;
	}
}
