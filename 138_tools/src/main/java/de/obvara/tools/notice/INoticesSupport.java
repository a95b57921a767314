package de.obvara.tools.notice;

import java.util.List;

/**
 * An object that carries notices.
 */
public interface INoticesSupport {

	public void addNotice(INotice notice);

	/**
	 * Removes sticky notices too; NoticeTools.clearNonSticky keeps them.
	 */
	public void clearNotices();

	/**
	 * The notices, in the order added.
	 */
	public List<INotice> getNotices();

	/**
	 * @return <code>true</code> if the notice was present
	 */
	public boolean removeNotice(INotice notice);

}
