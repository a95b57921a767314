/*
 * Contract for a drop target: its owner, listener registration and disposal.
 */
package com.rentatix.claptz.application.ui;

public interface IDropTarget {
	public Object getOwner();

	public void addDropTargetListener(IDropTargetListener l);

	public void dispose();

	public void removeDropTargetListener(IDropTargetListener l);
}
