/*
 * Declares the common result view of a validation step: a numeric state and severity, messages,
 * named aspects, the target and the validation time, plus static helpers that turn state and
 * severity codes into short labels.
 */
package de.obvara.security.validation;

import de.obvara.tools.attribute.IAttributeSupport;

import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * Describes the validation result of a validator used to validate an
 * {@link IValidator}.
 * 
 */
public interface IValidationState extends IAttributeSupport {

	public static final int STATE_UNDEFINED = -1;

	public static final int STATE_VALID = 0;

	/**
	 * The codes skip 1, so the defined state values are -1, 0, 2 and 3.
	 */
	public static final int STATE_UNKNOWN = 2;

	public static final int STATE_INVALID = 3;

	public static final int SEVERITY_ERROR = 0;

	public static final int SEVERITY_WARNING = 1;

	public static final int SEVERITY_INFO = 2;

	/**
	 * Maps a severity code to a fixed lowercase label; any code outside 0 to 2, for example 5,
	 * yields "?".
	 */
	static String getSeverityLabel(int severity) {
		switch (severity) {
		case IValidationState.SEVERITY_ERROR:
			return "error"; //$NON-NLS-1$
		case IValidationState.SEVERITY_WARNING:
			return "warning"; //$NON-NLS-1$
		case IValidationState.SEVERITY_INFO:
			return "info"; //$NON-NLS-1$
		default:
			return "?"; //$NON-NLS-1$
		}
	}

	/**
	 * Uses the same scheme for states: an unlisted code such as 1 falls to the default branch and
	 * yields "?".
	 */
	static String getStateLabel(int state) {
		switch (state) {
		case IValidationState.STATE_UNDEFINED:
			return "undefined"; //$NON-NLS-1$
		case IValidationState.STATE_VALID:
			return "valid"; //$NON-NLS-1$
		case IValidationState.STATE_UNKNOWN:
			return "unknown"; //$NON-NLS-1$
		case IValidationState.STATE_INVALID:
			return "invalid"; //$NON-NLS-1$
		default:
			return "?"; //$NON-NLS-1$
		}
	}

	public Set<Object> getAdditionalInfoObjects();

	public IValidationAspect getAspect(String name);

	public List<IValidationAspect> getAspects();

	public List<IValidationMessage> getMessages();

	public int getSeverity();

	public int getState();

	public IValidationTarget getValidationTarget();

	public Date getValidationTime();

	public boolean isInvalid();

	public boolean isUndefined();

	public boolean isUnknown();

	public boolean isValid();

}
