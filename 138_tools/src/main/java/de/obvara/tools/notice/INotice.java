package de.obvara.tools.notice;

import de.obvara.tools.message.IMessage;

/**
 * A message about the state of an object, with a severity ({@link #SEVERITY_INFO},
 * {@link #SEVERITY_WARNING}, {@link #SEVERITY_ERROR}); a sticky notice stays until removed
 * explicitly.
 */
public interface INotice extends IMessage {

	/**
	 * Severities are ordered, and NoticeTools.hasError counts any value of 30 or above as an
	 * error.
	 */
	public static final int SEVERITY_ERROR = 30;

	public static final int SEVERITY_INFO = 10;

	public static final int SEVERITY_WARNING = 20;

	public int getSeverity();

	public boolean isSticky();

}
