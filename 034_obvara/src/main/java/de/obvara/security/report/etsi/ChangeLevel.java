package de.obvara.security.report.etsi;

import java.util.Arrays;
import java.util.Optional;

/**
 * Levels for signature change.
 * <p>
 * The levels differ in their order (<code>getValue()</code>)!
 * <dl>
 * <dt>{@link ChangeLevel#FORBIDDEN}</dt>
 * <dd>Changes are not allowed at all.
 * <dt>{@link ChangeLevel#PERMITTED_ANNOTATE}</dt>
 * <dd>Any future changes (hints or annotation) are acceptable, however they can
 * be announced (expected text as a positive test or patterns for expected text
 * as negative tests).</dd>
 * <dt>{@link ChangeLevel#PERMITTED_FILL}</dt>
 * <dd>Any future changes (hints or annotation) are acceptable, however they can
 * be announced (expected text as a positive test or patterns for expected text
 * as negative tests). This level assumes that an fill out (in the sense of a
 * form) is applied prior to this signature. In a validation context this means
 * form validation is allow and signature validation is applied before form
 * validation.</dd>
 * <dt>{@link ChangeLevel#PERMITTED_SIGN}</dt>
 * <dd>Any future changes (hints or annotation) are acceptable, however they can
 * be announced (expected text as a positive test or patterns for expected text
 * as negative tests). A further (non visible signature) is expected. In a
 * validation context this means signature validation is applied before form
 * validation.</dd>
 * <dt>{@link ChangeLevel#PERMITTED_BASIC}</dt>
 * <dd>Changes are only allowed in situations where the resulting document must
 * still validate in the complete context. Examples: n-th signature in a
 * sequential approval schema.</dd>
 * <dt>{@link ChangeLevel#IGNORABLE}</dt>
 * <dd>Any future changes (hints or annotation) are acceptable and ignored.</dd>
 * <dt>{@link ChangeLevel#UNCHANGED}</dt>
 * <dd>No changes are allowed.</dd>
 * <dt>{@link ChangeLevel#UNDEFINED}</dt>
 * <dd>Nothing is known about any future changes.</dd>
 * </dl>
 *
 */
public enum ChangeLevel {

	/**
	 * The ordering uses the value and not the declaration order. FORBIDDEN is the highest at 99
	 * and UNDEFINED the lowest at -1, so the ordinal means nothing here.
	 */
	FORBIDDEN(99, "urn:obvara:validation:changelevel:forbidden"), //$NON-NLS-1$

	PERMITTED_ANNOTATE(5,
			"urn:obvara:validation:changelevel:permitted:annotate"), //$NON-NLS-1$

	PERMITTED_FILL(4, "urn:obvara:validation:changelevel:permitted:fill"), //$NON-NLS-1$

	PERMITTED_SIGN(3, "urn:obvara:validation:changelevel:permitted:sign"), //$NON-NLS-1$

	PERMITTED_BASIC(2, "urn:obvara:validation:changelevel:permitted:basic"), //$NON-NLS-1$

	IGNORABLE(1, "urn:obvara:validation:changelevel:ignorable"), //$NON-NLS-1$

	UNCHANGED(0, "urn:obvara:validation:changelevel:unchanged"), //$NON-NLS-1$

	UNDEFINED(-1, "urn:obvara:validation:changelevel:undefined"); //$NON-NLS-1$

	/**
	 * Find the {@link ChangeLevel} by it's URI.
	 *
	 */
	public static Optional<ChangeLevel> ofUri(String uri) {
		// A null URI gives an empty Optional. The match is an exact string comparison.
		return Arrays.stream(values())
			.filter(e -> e.getUri().equals(uri))
			.findFirst();
	}

	/**
	 * Find the {@link ChangeLevel} by it's value.
	 *
	 */
	public static Optional<ChangeLevel> ofValue(int value) {
		// The values are unique, so at most one constant matches. Any value outside -1 to 5 other
		// than 99 gives an empty Optional.
		return Arrays.stream(values())
			.filter(e -> e.getValue() == value)
			.findFirst();
	}

	private int value;
	private String uri;

	private ChangeLevel(int value, String uri) {
		this.value = value;
		this.uri = uri;
	}

	/**
	 * @return the unique URI
	 */
	public String getUri() {
		return uri;
	}

	/**
	 * @return the unique value
	 */
	public int getValue() {
		return value;
	}

	/**
	 * @return true if level is {@link #FORBIDDEN}
	 */
	public boolean isForbidden() {
		return this == FORBIDDEN;
	}

	/**
	 * @return true if level is {@link #IGNORABLE}
	 */
	public boolean isIgnorable() {
		return this == IGNORABLE;
	}

	/**
	 * Check if the {@link ChangeLevel} is maximum of the given level.
	 * <p>
	 * Note that maximum means the log scale values are always getting stronger.
	 * Examples:
	 * <dl>
	 * <dt>PERMITTED_FILL::isMax(PERMITTED_ANNOTATE)==true</dt>
	 * <dd>PERMITTED_FILL::isMax(PERMITTED_ANNOTATE)==true</dd>
	 * <dt>UNCHANGED::isMax(PERMITTED_ANNOTATE)==true</dt>
	 * <dd>FORBIDDEN::isMax(PERMITTED_ANNOTATE)==false</dd>
	 * </dl>
	 *
	 * @param maxLevel
	 */
	public boolean isMax(ChangeLevel maxLevel) {
		// A lower value is stricter. For example, UNCHANGED(0).isMax(PERMITTED_ANNOTATE(5)) is
		// true because 0 <= 5, and FORBIDDEN(99).isMax(PERMITTED_ANNOTATE) is false. UNDEFINED(-1)
		// passes every bound. A null maxLevel throws a NullPointerException.
		return getValue() <= maxLevel.getValue();
	}

	/**
	 * @return true if level is {@link #PERMITTED_ANNOTATE}
	 */
	public boolean isPermittedAnnotate() {
		return this == PERMITTED_ANNOTATE;
	}

	/**
	 * @return true if level is {@link #PERMITTED_BASIC}
	 */
	public boolean isPermittedBasic() {
		return this == PERMITTED_BASIC;
	}

	/**
	 * @return true if level is {@link #PERMITTED_FILL}
	 */
	public boolean isPermittedFill() {
		return this == PERMITTED_FILL;
	}

	/**
	 * @return true if level is {@link #PERMITTED_SIGN}
	 */
	public boolean isPermittedSign() {
		return this == PERMITTED_SIGN;
	}

	/**
	 * @return true if level is {@link #UNCHANGED}
	 */
	public boolean isUnchanged() {
		return this == UNCHANGED;
	}

	/**
	 * @return true if level is {@link #UNDEFINED}
	 */
	public boolean isUndefined() {
		return this == UNDEFINED;
	}

}
