package de.obvara.tools.notice;

import de.obvara.tools.message.IMessage;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.LiteralMessage;

/**
 * The standard {@link INotice}, wrapping a message.
 */
public class Notice implements INotice {

	private final IMessage message;

	private final int severity;

	private final boolean sticky;

	/**
	 * An info notice with the message <code>code</code> of <code>bundle</code>.
	 */
	public Notice(IMessageBundle bundle, String code, Object... args) {
		// Defaults: info severity, not sticky.
		this(bundle, SEVERITY_INFO, false, code, args);
	}

	public Notice(IMessageBundle bundle, int severity, boolean sticky, String code, Object... args) {
		// The bundle must not be null; the message is fetched now, with the args as they are at
		// construction.
		this(severity, sticky, bundle.getMessage(code, args));
	}

	public Notice(int severity, boolean sticky, IMessage message) {
		super();
		this.severity = severity;
		this.sticky = sticky;
		this.message = message;
	}

	/**
	 * A notice with the message <code>code</code> given by <code>pattern</code> and
	 * <code>args</code>.
	 */
	public Notice(int severity, boolean sticky, String code, String pattern, Object... args) {
		// <code>code</code> becomes the notice code that NoticeTools.setNotice compares to replace
		// notices.
		this(severity, sticky, LiteralMessage.create(code, pattern, args));
	}

	@Override
	public Object[] getArgs() {
		return message.getArgs();
	}

	@Override
	public String getCode() {
		return message.getCode();
	}

	/**
	 * The message of this notice.
	 */
	public IMessage getMessage() {
		return message;
	}

	@Override
	public int getSeverity() {
		return severity;
	}

	@Override
	public String getString() {
		// Delegates on each call, so the text is whatever the wrapped message gives now.
		return message.getString();
	}

	@Override
	public boolean isSticky() {
		return sticky;
	}

	@Override
	public String toString() {
		// For example "activity.load(20): text".
		return getCode() + "(" + severity + "): " + getString();
	}

}
