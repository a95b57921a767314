package de.obvara.document.model;

import de.obvara.document.common.StandardDocumentOutlet;

/**
 * Access to the active {@link IDocumentOutlet}, a {@link StandardDocumentOutlet} created on first
 * use.
 */
public final class DocumentOutlet {

	private static IDocumentOutlet ACTIVE;

	public static synchronized IDocumentOutlet get() {
		if (ACTIVE == null) {
			// Created once under the class lock. With no setter, it is never replaced.
			ACTIVE = new StandardDocumentOutlet();
		}
		return ACTIVE;
	}

	private DocumentOutlet() {
	}

}
