package de.obvara.document.model;

import de.obvara.document.common.StandardDocumentEnvironment;

/**
 * Access to the active {@link IDocumentEnvironment}; a {@link StandardDocumentEnvironment} until
 * another one is set.
 */
public final class DocumentEnvironment {

	private static IDocumentEnvironment ACTIVE;

	public static synchronized IDocumentEnvironment get() {
		if (ACTIVE == null) {
			// Created once and kept. After set(null), the next get creates a fresh standard
			// environment.
			ACTIVE = new StandardDocumentEnvironment();
		}
		return ACTIVE;
	}

	public static synchronized void set(IDocumentEnvironment environment) {
		ACTIVE = environment;
	}

	private DocumentEnvironment() {
	}

}
