package de.obvara.tools.validation;

import de.obvara.tools.message.IMessage;
import de.obvara.tools.notice.INotice;
import de.obvara.tools.notice.Notice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The standard {@link IValidationResult}, collecting notices.
 */
public class ValidationResult implements IValidationResult {

	/**
	 * Guarded by the monitor of this result; addNotice and getNotices lock it.
	 */
	private final List<INotice> notices = new ArrayList<>();

	private final Object target;

	public ValidationResult(Object target) {
		super();
		this.target = target;
	}

	public void addError(IMessage message) {
		addNotice(INotice.SEVERITY_ERROR, false, message);
	}

	public void addInfo(IMessage message) {
		addNotice(INotice.SEVERITY_INFO, false, message);
	}

	public synchronized void addNotice(INotice notice) {
		notices.add(notice);
	}

	public void addNotice(int severity, boolean sticky, IMessage message) {
		addNotice(new Notice(severity, sticky, message));
	}

	/**
	 * Add all notices of <code>result</code> (<code>null</code> is ignored).
	 */
	public void addNotices(IValidationResult result) {
		if (result == null) {
			return;
		}
		// getNotices returns a copy, so even adding a result to itself does not fail while
		// iterating.
		for (INotice notice : result.getNotices()) {
			addNotice(notice);
		}
	}

	public void addWarning(IMessage message) {
		addNotice(INotice.SEVERITY_WARNING, false, message);
	}

	@Override
	public synchronized List<INotice> getNotices() {
		// A snapshot: later additions do not show in it, and callers cannot change it.
		return Collections.unmodifiableList(new ArrayList<>(notices));
	}

	@Override
	public Object getTarget() {
		return target;
	}

	@Override
	public String toString() {
		return "validation of " + target + ": " + notices;
	}

}
