/*
 * get() passes straight through to de.obvara.app.application.Application.get() and returns its
 * result unchanged.
 */
package com.rentatix.claptz.application.model;

import de.obvara.app.application.IApplication;

/**
 * @deprecated Use {@link de.obvara.app.application.Application} instead.
 */
@Deprecated
final public class Application {

	final public static IApplication get() {
		return de.obvara.app.application.Application.get();
	}
}
