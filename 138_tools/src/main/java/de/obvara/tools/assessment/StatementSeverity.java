package de.obvara.tools.assessment;

/**
 * The severity of a statement of an assessment.
 */
public enum StatementSeverity {
	/**
	 * Order matters: CompositeStatement keeps the highest by compareTo, from OK lowest to ERROR
	 * highest.
	 */
	OK, INFO, WARNING, ERROR
}
