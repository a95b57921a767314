package de.obvara.tools.notice;

import de.obvara.tools.message.AliasMessage;
import de.obvara.tools.message.IMessage;
import de.obvara.tools.state.IState;

import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers for notices. Activity notices report the state of an activity on an object;
 * their codes start with {@link #PREFIX_ACTIVITY}, and an object carries at most one of them.
 */
public class NoticeTools {

	public static final String PREFIX_ACTIVITY = "activity.";

	/**
	 * Attach an activity notice for <code>state</code> with <code>message</code> to
	 * <code>target</code>, replacing its former activity notice.
	 */
	public static void attachActivityNotice(int severity, IState state, IMessage message, Object target) {
		if (!(target instanceof INoticesSupport)) {
			return;
		}
		// A null state gives "activity.unknown"; a null message adds no detail. State "load" and
		// message code "io" give "activity.load.io".
		String code = getActivityCode(state == null ? null : state.getId(),
				message == null ? null : message.getCode());
		// Not sticky, so clearNonSticky removes activity notices as well.
		setNotice((INoticesSupport) target, new Notice(severity, false, new AliasMessage(code, message)));
	}

	/**
	 * Remove all notices that are not sticky.
	 */
	public static void clearNonSticky(INoticesSupport target) {
		if (target == null) {
			return;
		}
		// Iterates a copy because removing from the live list while iterating it could throw
		// ConcurrentModificationException.
		for (INotice notice : new ArrayList<>(target.getNotices())) {
			if (!notice.isSticky()) {
				target.removeNotice(notice);
			}
		}
	}

	/**
	 * The code of an activity notice: "activity.(state)[.(detail)]".
	 */
	public static String getActivityCode(String state, String detail) {
		StringBuilder sb = new StringBuilder(PREFIX_ACTIVITY);
		sb.append(state == null ? "unknown" : state);
		// An empty detail is treated like null, so no trailing '.' appears.
		if (detail != null && !detail.isEmpty()) {
			sb.append('.').append(detail);
		}
		return sb.toString();
	}

	/**
	 * <code>true</code> if <code>target</code> carries a notice of error severity.
	 */
	public static boolean hasError(Object target) {
		if (!(target instanceof INoticesSupport)) {
			return false;
		}
		for (INotice notice : ((INoticesSupport) target).getNotices()) {
			// Anything at or above error severity counts.
			if (notice.getSeverity() >= INotice.SEVERITY_ERROR) {
				return true;
			}
		}
		return false;
	}

	protected static boolean isActivityNotice(INotice notice) {
		// Notices with a null code are never activity notices.
		return notice.getCode() != null && notice.getCode().startsWith(PREFIX_ACTIVITY);
	}

	/**
	 * Add <code>notice</code> to <code>target</code>; an activity notice replaces the former
	 * activity notice, any other notice one of the same code.
	 */
	public static void setNotice(INoticesSupport target, INotice notice) {
		if (target == null || notice == null) {
			return;
		}
		// Collected first and removed afterwards, for the same reason as in clearNonSticky.
		List<INotice> remove = new ArrayList<>();
		for (INotice present : target.getNotices()) {
			// An activity notice replaces every activity notice whatever its code; a notice with a
			// null code replaces nothing, so such notices accumulate.
			boolean same = isActivityNotice(notice) ? isActivityNotice(present)
					: notice.getCode() != null && notice.getCode().equals(present.getCode());
			if (same) {
				remove.add(present);
			}
		}
		for (INotice present : remove) {
			target.removeNotice(present);
		}
		// Added after the removals, so the new notice ends up last in order.
		target.addNotice(notice);
	}

	private NoticeTools() {
	}

}
