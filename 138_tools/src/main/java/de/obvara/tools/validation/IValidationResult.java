package de.obvara.tools.validation;

import de.obvara.tools.notice.INotice;

import java.util.List;

/**
 * The result of validating a target: the notices found.
 */
public interface IValidationResult {

	/**
	 * The notices, in the order found.
	 */
	public List<INotice> getNotices();

	/**
	 * The object validated.
	 */
	public Object getTarget();

	/**
	 * <code>true</code> if a notice has error severity.
	 */
	default public boolean hasError() {
		for (INotice notice : getNotices()) {
			// The comparison counts any severity at or above the error level.
			if (notice.getSeverity() >= INotice.SEVERITY_ERROR) {
				return true;
			}
		}
		return false;
	}

	/**
	 * <code>true</code> if a notice has warning severity (or higher).
	 */
	default public boolean hasWarning() {
		for (INotice notice : getNotices()) {
			if (notice.getSeverity() >= INotice.SEVERITY_WARNING) {
				return true;
			}
		}
		return false;
	}

}
