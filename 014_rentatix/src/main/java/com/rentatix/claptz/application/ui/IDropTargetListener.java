package com.rentatix.claptz.application.ui;

import java.util.List;

public interface IDropTargetListener {
	/**
	 * This method is called when the token is moved over the DropTarget.
	 * <p>
	 * 
	 * @param event
	 *            the information associated with the drag enter event
	 * 
	 * @see DropTargetEvent
	 */
	public void dragEnter(DropTargetEvent event);

	/**
	 * This method is called when the token is moved off the DropTarget.
	 * <p>
	 * 
	 * @param event
	 *            the information associated with the drag leave event
	 * 
	 * @see DropTargetEvent
	 */
	public void dragLeave(DropTargetEvent event);

	/**
	 * This method is called when the operation being performed is changed by
	 * the user pressing a key modifier such as the CTRL key.
	 * <p>
	 * 
	 * @param event
	 *            the information associated with the drag operation changed
	 *            event
	 * 
	 * @see DropTargetEvent
	 */
	public void dragOperationChanged(DropTargetEvent event);

	/**
	 * This method is called when the token is moved over the DropTarget.
	 * <p>
	 * 
	 * @param event
	 *            the information associated with the drag over event
	 * 
	 * @see DropTargetEvent
	 */
	public void dragOver(DropTargetEvent event);

	/**
	 * This method is called when the token is dropped into the DropTarget.
	 * <p>
	 * 
	 * @param event
	 *            the information associated with the drop event
	 * 
	 * @see DropTargetEvent
	 */
	public void drop(DropTargetEvent event);

	/**
	 * Called before drop; in AbstractDropTarget, consuming the event here stops later listeners
	 * from seeing this call.
	 */
	public void dropAccept(DropTargetEvent event);

	/**
	 * Raw list; the element type is not fixed by this interface.
	 */
	public List getTransferTypes();
}
