package de.obvara.tools.activity;

import de.obvara.tools.concurrent.IPromise;
import de.obvara.tools.event.INotificationSupport;
import de.obvara.tools.message.IMessage;

/**
 * A unit of (usually interactive) work with a result. An activity is entered
 * ({@link #enter()}); its handler presents it and completes it. Activities
 * form a tree: an activity is entered within its parent.
 * 
 * @param <R>
 *            the type of the result
 */
public interface IActivity<R> extends IPromise<R>, INotificationSupport {

	/**
	 * Start the activity: it is presented by its handler.
	 * 
	 * @return the view of the activity, <code>null</code> if none
	 */
	public IActivityView enter();

	/**
	 * The handler presenting this activity.
	 * 
	 * @return the handler or <code>null</code>
	 */
	public IActivityHandler getActivityHandler();

	/**
	 * The message shown to the user.
	 */
	public IMessage getMessage();

	/**
	 * The parent activity, <code>null</code> for a top level activity.
	 */
	public IActivity<?> getParent();

	/**
	 * The title shown to the user.
	 */
	public IMessage getTitle();

	/**
	 * <code>true</code> if the activity blocks other interaction while it is
	 * presented.
	 */
	public boolean isModal();

	/**
	 * Set the message; CommonActivity tells listeners with the attribute "message" and the old
	 * value.
	 */
	public void setMessage(IMessage message);

	/**
	 * Set whether the activity is modal; CommonActivity triggers no change event for this.
	 */
	public void setModal(boolean modal);

	/**
	 * Set the title; CommonActivity tells listeners with the attribute "title" and the old value.
	 */
	public void setTitle(IMessage title);
}
