/*
 * Five requirement levels, in order: mandatory, recommended, optional, discouraged, forbidden.
 */
package de.obvara.security.app.validation.commonpki.qes;

public enum Requirement {
	MUST, SHOULD, MAY, SHOULD_NOT, MUST_NOT;
}
